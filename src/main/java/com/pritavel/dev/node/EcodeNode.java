/*
 * Singly linked list node holding one value plus the following node, null at the tail.
 */
package com.pritavel.dev.node;

public class EcodeNode<T> {
    // 节点保存的数据
    public T t;
    // 对下一个结点的引用
    public EcodeNode next;

    // 带指定数据和下一个结点的结点构造器
    public EcodeNode(T t, EcodeNode next) {
        this.t = t;
        this.next = next;
    }

    public EcodeNode(T t) {
        this(t, null);
    }
}
