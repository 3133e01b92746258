/*
 * Empty class with no fields or methods, usable only as a marker type.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

public class HideCurser {
}
