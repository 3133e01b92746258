/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.elviro.Kawsar.view_presenter.more_books.frag.more.model;

public class CloseMoreBook  {
}
