package com.elvotra.droidsense;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A sphere mesh drawn as one triangle strip per stack, with vertex, normal and per-vertex colour
 * arrays. squash scales the polar axis, so 1 gives a round sphere.
 */
public class Sphere {

	protected final int mStacks;
	protected final int mSlices;
	protected final FloatBuffer mVertices;
	protected final FloatBuffer mNormals;
	protected final FloatBuffer mColors;
	protected final FloatBuffer mTexCoords;

	public Sphere(int stacks, int slices, float radius, float squash) {
		mStacks = stacks;
		mSlices = slices;
		int count = stacks * (slices + 1) * 2;
		float[] vertices = new float[count * 3];
		float[] normals = new float[count * 3];
		float[] colors = new float[count * 4];
		float[] texCoords = new float[count * 2];
		int k = 0;
		for (int stack = 0; stack < stacks; stack++) {
			for (int slice = 0; slice <= slices; slice++) {
				// Each strip runs around the sphere, alternating the stack's upper and lower ring,
				// counter-clockwise as seen from outside.
				for (int ring = stack; ring <= stack + 1; ring++) {
					double phi = Math.PI * ring / stacks;
					double theta = 2 * Math.PI * slice / slices;
					float x = (float) (Math.sin(phi) * Math.sin(theta));
					float y = (float) Math.cos(phi);
					float z = (float) (Math.sin(phi) * Math.cos(theta));
					vertices[k * 3] = x * radius;
					vertices[k * 3 + 1] = y * radius * squash;
					vertices[k * 3 + 2] = z * radius;
					normals[k * 3] = x;
					normals[k * 3 + 1] = y;
					normals[k * 3 + 2] = z;
					// Shades from warm at the top to cool at the bottom.
					colors[k * 4] = (1 + y) / 2;
					colors[k * 4 + 1] = 0.5f;
					colors[k * 4 + 2] = (1 - y) / 2;
					colors[k * 4 + 3] = 1;
					texCoords[k * 2] = (float) slice / slices;
					texCoords[k * 2 + 1] = (float) ring / stacks;
					k++;
				}
			}
		}
		mVertices = makeFloatBuffer(vertices);
		mNormals = makeFloatBuffer(normals);
		mColors = makeFloatBuffer(colors);
		mTexCoords = makeFloatBuffer(texCoords);
	}

	private static FloatBuffer makeFloatBuffer(float[] data) {
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		fb.put(data);
		fb.position(0);
		return fb;
	}

	/** Draws with the vertex, normal and colour arrays, which the caller has enabled. */
	public void draw(GL10 gl) {
		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, mNormals);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColors);
		drawStrips(gl);
	}

	protected void drawStrips(GL10 gl) {
		int strip = (mSlices + 1) * 2;
		for (int stack = 0; stack < mStacks; stack++) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, stack * strip, strip);
		}
	}
}
