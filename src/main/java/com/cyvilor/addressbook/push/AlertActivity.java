/*
 * Makes the push alert activity available under this package without changing any of its behavior.
 */
package com.cyvilor.addressbook.push;

public class AlertActivity extends com.cyvilor.solution.push.AlertActivity {

}
