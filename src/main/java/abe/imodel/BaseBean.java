/*
 * Empty Serializable root for the model beans, declaring no serialVersionUID.
 */
package abe.imodel;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BaseBean implements Serializable {

}
