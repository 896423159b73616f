/*
 * Plain holder of one officer's name and position, both text.
 */
package model;

public class Officer {
    public String name;
    public String position;
}
