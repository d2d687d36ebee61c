package statistics.common;

import java.util.ArrayList;

/**
 * A tree node holding one datum, its children and its parent.
 */
public class Node<T> {
	private T data;
	private ArrayList<Node<T>> children = new ArrayList<Node<T>>();
	public Node<T> parent;
	
	public void setData(T data) {
		this.data = data;
	}
	
	public T getData() {
		return data;
	}
	
	public void addChild(Node<T> child) {
		children.add(child);
	}
	
	public void setParent(Node<T> parent) {
		this.parent = parent;
	}
}
