package com.valsalia.xml;

import java.sql.SQLException;

/**
 * Provide traversal of any element.
 * <p>
 * 
 * The function in an ElementVisitor object is called when a traversal visits
 * an XmlElement object.
 * <p>
 * 提供任意元素的一种遍历方式。遍历访问元素时调用该对象中的函数。
 */
public interface ElementVisitor {
    /**
     * Called when an element is visited.
     * 
     * @param depth
     *            the depth of the current element.
     * @param e
     *            the element itself.
     * @param user
     *            The user object passed to the function.
     * @exception SQLException
     *                If the visit fails.
     */
    void visit(int depth, XmlElement e, Object user)
            throws SQLException;
}
