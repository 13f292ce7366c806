// Stand-in for the Parse SDK's checked exception.
package com.parse;

/**
 * No code or message constructors, unlike the SDK's.
 */
public class ParseException extends Exception {
}
