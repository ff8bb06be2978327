/*
 * Declares an empty class with no members.
 */
package com.seltefen.easyAIS;

public class MapListener
{
}
