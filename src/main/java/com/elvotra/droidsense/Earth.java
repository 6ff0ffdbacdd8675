/*
 * Builds a sphere mesh through Sphere and, when textured, uploads two drawable resources as GL
 * textures in the constructor, so the GL context passed in must be current then. draw enables and
 * disables its own vertex and normal arrays. Texture unit 0 combines the normal map with DOT3, and
 * unit 1 modulates that result by the colour texture.
 */
package com.elvotra.droidsense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A textured sphere: the colour texture and its normal map are loaded into GL when it is made.
 * Drawn with the normal map's relief (DOT3) on texture unit 0 and the colour texture on unit 1.
 */
public class Earth extends Sphere {

	public float[] m_Pos = new float[3];
	private final boolean mTextured;
	private int mTexture;
	private int mNormalMap;

	public Earth(int stacks, int slices, float radius, float squash, GL10 gl, Context context,
			boolean textured, int textureResId, int normalMapResId) {
		super(stacks, slices, radius, squash);
		mTextured = textured;
		// Untextured, both texture names stay 0 and draw skips every texture step.
		if (textured) {
			mTexture = loadTexture(gl, context, textureResId);
			mNormalMap = loadTexture(gl, context, normalMapResId);
		}
	}

	public void setPosition(float x, float y, float z) {
		m_Pos[0] = x;
		m_Pos[1] = y;
		m_Pos[2] = z;
	}

	/**
	 * Only level 0 is uploaded, so a linear min filter keeps the texture complete without mipmaps.
	 */
	private static int loadTexture(GL10 gl, Context context, int resId) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4);
		for (int pixel : pixels) {
			// Packed ARGB ints become R, G, B, A bytes: 0x80102030 gives 0x10, 0x20, 0x30, 0x80.
			rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
		}
		// The puts leave the position at the end, and GL reads from the position, so it is
		// rewound.
		rgba.position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, rgba);
		return ids[0];
	}

	@Override
	public void draw(GL10 gl) {
		gl.glFrontFace(GL10.GL_CCW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormals);
		if (mTextured) {
			bindUnit(gl, GL10.GL_TEXTURE0, mNormalMap, GL11.GL_COMBINE);
			// Env state goes to the active unit, which bindUnit has just made unit 0.
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL11.GL_DOT3_RGB);
			bindUnit(gl, GL10.GL_TEXTURE1, mTexture, GL10.GL_MODULATE);
		}
		drawStrips(gl);
		// Unit 1 is still active here, so it is disabled first, then unit 0.
		if (mTextured) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glActiveTexture(GL10.GL_TEXTURE0);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}

	private void bindUnit(GL10 gl, int unit, int texture, int mode) {
		// The client-active unit receives the coordinate pointer, and the active unit receives the
		// enable, bind and env calls.
		gl.glClientActiveTexture(unit);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
		gl.glActiveTexture(unit);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, mode);
	}
}
