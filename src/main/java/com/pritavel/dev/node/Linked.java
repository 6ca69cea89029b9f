package com.pritavel.dev.node;

/**
 * 单向链表
 */
public class Linked<E> {
    // 头结点
    public EcodeNode<E> head;
    // 结点个数
    private int size;

    public Linked() {
        this.head = null;
        this.size = 0;
    }

    // 在链表头部添加元素
    public void addFirst(E e) {
        // The new node points at the old head, so removal returns the most recently added element
        // first.
        head = new EcodeNode<E>(e, head);
        size++;
    }

    // 移除并返回链表头部的元素，链表为空时返回 null
    @SuppressWarnings("unchecked")
    public E removeFirst() {
        if (head == null) {
            return null;
        }
        EcodeNode<E> first = head;
        head = first.next;
        // Unlinks the removed node from the rest of the chain.
        first.next = null;
        // Not reached on an empty list, so size never goes below zero.
        size--;
        return first.t;
    }

    public int getSize() {
        return size;
    }
}
