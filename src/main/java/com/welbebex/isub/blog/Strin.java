/*
 * Declares an empty public class with no fields or methods.
 */
package com.welbebex.isub.blog;

public class Strin {
}
