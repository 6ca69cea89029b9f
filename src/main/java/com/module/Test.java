/*
 * Declares an empty public class with no members in package com.module.
 */
package com.module;

public class Test {
}
