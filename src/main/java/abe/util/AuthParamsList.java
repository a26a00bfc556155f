/*
 * An untyped ArrayList subclass that adds no fields or methods, only a distinct type name.
 */
package abe.util;

import java.util.ArrayList;

public class AuthParamsList extends ArrayList{
}
