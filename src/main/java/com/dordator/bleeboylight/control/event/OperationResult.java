/*
 * Reports an operation's outcome by type string, name and result code; result is compared against
 * Success (1) or Failed (0), and BITMAP names one type string.
 */
package com.dordator.bleeboylight.control.event;

public class OperationResult {

    public static final String BITMAP = "bitmap";

    public static final int Success = 1;
    public static final int Failed = 0;

    public String type;
    public String name;
    public int result;


    public OperationResult(String type, String name, int result) {
        this.type = type;
        this.name = name;
        this.result = result;
    }
}
