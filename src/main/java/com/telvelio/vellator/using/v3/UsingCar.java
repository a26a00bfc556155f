/*
 * Serializable holder of an order id, an int car state and two boolean flags, with toString
 * printing all four inside brackets.
 */
package com.telvelio.vellator.using.v3;

import java.io.Serializable;

public class UsingCar implements Serializable{
    protected String orderId;
    protected int carState;
    public boolean hasDianhuoSuc;
    public boolean hasOpenDoor =false;

    @Override
    public String toString() {
        return "[" +
                "orderId=" + orderId +
                ",carState=" + carState +
                ",hasDianhuoSuc=" + hasDianhuoSuc +
                ",hasOpenDoor=" + hasOpenDoor +
                ']';
    }
}
