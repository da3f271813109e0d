package com.dorsanex.util;

import java.io.Serializable;

/**
 * Serializable record for a listed package with name, description and image.
 */
public class Patch implements Serializable {

	public String name;
	public String packageName;
	public String descript;
	public String imageUrl;
}
