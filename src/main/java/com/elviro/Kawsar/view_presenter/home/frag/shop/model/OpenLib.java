/*
 * Empty class with no fields or methods.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.model;

public class OpenLib {
}
