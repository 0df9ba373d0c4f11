/*
 * Stand-in for the PASS publish/subscribe client's constants (org.mitre.pass.PASSConstants), which
 * cannot be had. The project only implements it and uses none of its members.
 */
package org.mitre.pass;

public interface PASSConstants {
}
