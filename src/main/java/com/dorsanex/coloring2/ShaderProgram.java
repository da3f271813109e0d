/*
 * Builds the coloring GL program from the vert.glsl and frag.glsl assets and caches its attribute
 * and uniform locations. The constructor compiles both shaders, binds a_vertexPos to 0 and
 * a_texCoord to 1, links, then looks up the uniforms, so it needs a current GL context on the
 * calling thread. Before drawing, a caller uses bindTexture for one base texture or bindTextures
 * for a groups and colors pair. Each of these makes the program current and sets u_mode.
 * setMvpMatrix belongs after them, since glUniform writes to the program in use.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * OpenGL shader program.
 */

class ShaderProgram {


	/**
	 * Returns 0 when the asset can't be read. A compile failure is only logged, and the handle is
	 * returned anyway.
	 */
	private static int compileShader(int type, String filename, Context c) {
		String shaderSource = loadShaderSource(filename, c);
		if (shaderSource == null) return 0;

		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderSource);
		GLES20.glCompileShader(shader);

		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == GLES20.GL_FALSE) {
			Log.e("Shader", GLES20.glGetShaderInfoLog(shader));
		}

		return shader;
	}

	/**
	 * Reads the asset line by line and gives null if opening or reading it throws.
	 */
	private static String loadShaderSource(String filename, Context c) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getAssets().open(filename)))) {
            // Lines are joined with '\n', so the source always ends with a newline.
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private int programId;
	private int mvpMatrixLocation;
	private int textureBaseLocation;
	private int textureGroupsLocation, textureColorsLocation;
	private int modeLocation;
	private int positionAttrib;
	private int texCoordAttrib;

	public ShaderProgram(Context context) {
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, "vert.glsl", context);
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, "frag.glsl", context);
		programId = GLES20.glCreateProgram();
		GLES20.glAttachShader(programId, vertexShader);
		GLES20.glAttachShader(programId, fragmentShader);

		// Attribute locations must be bound before glLinkProgram, because a binding only takes
		// effect when the program is linked.
		positionAttrib = 0;
		texCoordAttrib = 1;
		GLES20.glBindAttribLocation(programId, positionAttrib, "a_vertexPos");
		GLES20.glBindAttribLocation(programId, texCoordAttrib, "a_texCoord");

		GLES20.glLinkProgram(programId);

		int[] status = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e("Shader", "Failed to link program: " + GLES20.glGetProgramInfoLog(programId));
		}

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_mvpMatrix");
		textureBaseLocation = GLES20.glGetUniformLocation(programId, "u_textureBase");
		textureGroupsLocation = GLES20.glGetUniformLocation(programId, "u_textureGroups");
		textureColorsLocation = GLES20.glGetUniformLocation(programId, "u_textureColors");
		modeLocation = GLES20.glGetUniformLocation(programId, "u_mode");
	}


	public int getPositionAttrib() {
		return positionAttrib;
	}

	public void bindTexture(Texture t) {

		// Can this be removed?
		GLES20.glUseProgram(0);
		GLES20.glUseProgram(programId);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (t == null ? 0 : t.id));
		// The sampler uniform gets the texture unit index (0), not the texture ID. A null texture
		// leaves nothing bound to unit 0.
		GLES20.glUniform1i(textureBaseLocation, 0);

		// The shader receives u_mode 99 here and 0 from bindTextures.
		GLES20.glUniform1i(modeLocation, 99);
	}

	public void bindTextures(Texture tGroups, Texture tColors) {

		// Can this be removed?
		GLES20.glUseProgram(0);
		GLES20.glUseProgram(programId);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tGroups == null ? 0 : tGroups.id);
		GLES20.glUniform1i(textureGroupsLocation, 0);

		// Groups go on unit 0 and colors on unit 1, matching the integers given to their sampler
		// uniforms.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tColors == null ? 0 : tColors.id);
		GLES20.glUniform1i(textureColorsLocation, 1);

		GLES20.glUniform1i(modeLocation, 0);
	}

	public void setMvpMatrix(float[] mvpMatrix) {
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
	}

	public int getTexCoordAttrib() {
		return texCoordAttrib;
	}


}
