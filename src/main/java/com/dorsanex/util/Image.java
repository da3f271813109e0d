/*
 * Holds an image's source string with its width and height.
 */
package com.dorsanex.util;

import java.io.Serializable;

public class Image implements Serializable {
    public String source;
    public int width;
    public int height;
}
