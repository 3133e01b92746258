/*
 * Declares one no-argument dispose method for implementing types to supply.
 */
package com.elviro.Kawsar.custom_view.imageZoom;

public interface IDisposable
{
    void dispose();
}
