/*
 * Wraps a single idea image string in a public field.
 */
package com.dorsanex.util;

public class IdeaImgItem {
	public String idea_image;
}
