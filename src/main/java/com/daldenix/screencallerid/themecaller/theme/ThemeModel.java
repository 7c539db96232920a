/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.daldenix.screencallerid.themecaller.theme;

public class ThemeModel {
}
