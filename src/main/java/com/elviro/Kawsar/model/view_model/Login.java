/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.elviro.Kawsar.model.view_model;

public class Login {
}
