/*
 * Sorts a list in place. For each element it calls a named no-argument getter through reflection
 * and compares the results as Comparable.
 */
package com.solnelin.internbird.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按 getter 的返回值给列表排序，order 为 "asc" 升序，"desc" 降序
 */
public class ListSort<E> {

    public void Sort(List<E> list, final String method, final String order) {
        Collections.sort(list, new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E a, E b) {
                try {
                    // The getter is looked up on each element's own class at every comparison, so
                    // subclasses with that public method also work.
                    Comparable valueA = (Comparable) a.getClass().getMethod(method).invoke(a);
                    Comparable valueB = (Comparable) b.getClass().getMethod(method).invoke(b);
                    // Only the exact value desc reverses the order; any other value, including
                    // null, sorts ascending.
                    return "desc".equals(order) ? valueB.compareTo(valueA) : valueA.compareTo(valueB);
                } catch (ReflectiveOperationException e) {
                    // A missing or inaccessible getter aborts the sort, with the method name as
                    // the message.
                    throw new IllegalArgumentException(method, e);
                }
            }
        });
    }
}
