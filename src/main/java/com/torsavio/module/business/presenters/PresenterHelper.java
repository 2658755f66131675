/*
 * Empty class with no members or behavior.
 */
package com.torsavio.module.business.presenters;

public class PresenterHelper {

}
