/*
 * Declares an empty public class with no members.
 */
package pribevan.component.attitude;

public class AttitudeOperator {
}
