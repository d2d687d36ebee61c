package statistics.common;

/**
 * A tree of Node; its nodes are linked through Node's parent and children.
 */
public class Tree<T> {
}
