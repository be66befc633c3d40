/*
 * Parses a composite glyph record. After the GlyphData header it reads components until one lacks
 * MORE_COMPONENTS, then an optional instruction block. For each component, flag bits pick whether
 * the two arguments are bytes or shorts, whether they are x/y offsets or point indices, and which
 * scale form follows. Accessors expose the stored components by index, and getTransform turns one
 * of them into the six-value matrix that the outline builder applies.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

class CompositeGlyph extends GlyphData {
	private static final int ARG_1_AND_2_ARE_WORDS = 0x01;
	private static final int ARGS_ARE_XY_VALUES = 0x02;
	private static final int ROUND_XY_TO_GRID = 0x04;
	private static final int WE_HAVE_A_SCALE = 0x08;
		private static final int MORE_COMPONENTS = 0x20;
	private static final int WE_HAVE_AN_X_AND_Y_SCALE = 0x40;
	private static final int WE_HAVE_A_TWO_BY_TWO = 0x80;
	private static final int WE_HAVE_INSTRUCTIONS = 0x100;
	private static final int USE_MY_METRICS = 0x200;
	private static final int OVERLAP_COMPOUND = 0x400;
		
	private GlyphComponent[] components;
	private byte[] instructions;
	
	protected CompositeGlyph(short numContours, BinaryStream stream) throws SQLException {
		super(numContours, stream);
		
		//load the glyph subcomponents
		ObjectList list = new ObjectList();
		
		boolean hasInstructions = false;
		GlyphComponent component;
		do {
			component = new GlyphComponent();
			
			component.flags = stream.readShort();
			component.glyphIndex = stream.readUnsignedShort();
			
			// Offsets and point arguments go to different fields, so ARGS_ARE_XY_VALUES decides
			// whether xOffset/yOffset or arg1/arg2 get filled.
			if((((component.flags&ARG_1_AND_2_ARE_WORDS)!=0)&&((component.flags&ARGS_ARE_XY_VALUES)!=0))) {
				component.xOffset = stream.readShort();
				component.yOffset = stream.readShort();
			} else if((((component.flags&ARG_1_AND_2_ARE_WORDS)==0)&&((component.flags&ARGS_ARE_XY_VALUES)!=0))) {
				component.xOffset = stream.readByte();
				component.yOffset = stream.readByte();
			} else if((((component.flags&ARG_1_AND_2_ARE_WORDS)!=0)&&((component.flags&ARGS_ARE_XY_VALUES)==0))) {
				component.arg1 = stream.readShort();
				component.arg2 = stream.readShort();
			} else {
				component.arg1 = stream.readByte();
				component.arg2 = stream.readByte();
			}
			
			if((component.flags&WE_HAVE_A_SCALE)!=0) {
				// Scales are 2.14 fixed point, the raw short divided by 0x4000, so 0x2000 reads as
				// 0.5 and 0x4000 as 1.0.
				component.m00 = stream.readShort() / (float)(0x4000);
				component.m11 = component.m00;
			} else if((component.flags & WE_HAVE_AN_X_AND_Y_SCALE)!=0) {
				component.m00 = stream.readShort() / (float)(0x4000);
				component.m11 = stream.readShort() / (float)(0x4000);
			} else if((component.flags & WE_HAVE_A_TWO_BY_TWO)!=0) {
				component.m00 = stream.readShort() / (float)(0x4000);
				component.m10 = stream.readShort() / (float)(0x4000);
				component.m01 = stream.readShort() / (float)(0x4000);
				component.m11 = stream.readShort() / (float)(0x4000);
			}
			
			// One flagged component is enough to read the instruction block, which follows the
			// last component as a length word and that many bytes.
			if((component.flags & WE_HAVE_INSTRUCTIONS)!=0) hasInstructions = true;
			
			list.add(component);
		} while((component.flags&MORE_COMPONENTS)!=0);
		
		components = new GlyphComponent[list.size()];
		list.toArray(components);
		
		if(hasInstructions) {
			instructions = new byte[stream.readUnsignedShort()];
			stream.readInto(instructions);
		}
	}
	
	public int getComponentCount() {
		return components.length;
	}
	
	public short getFlags(int cmp) {
		return components[cmp].flags;
	}
	
	public int getGlyphIndex(int cmp) {
		return components[cmp].glyphIndex;
	}
	
	/** Calculates the scale coefficients for a component in this glyph.
	 *
	 * @return array of size 6 containing factors for the scale transform.
	 */

	public double[] getTransform(int cmp) {
		GlyphComponent c = components[cmp];
		
		//scale the offsets to the renditioned glyph outline
		float xscale = Math.max(Math.abs(c.m00), Math.abs(c.m10));
		if(Math.abs(Math.abs(c.m00) - Math.abs(c.m01))<0.00050354004f) xscale *= 2.0f; //nearly equal magnitudes double the scale
		
		float yscale = Math.max(Math.abs(c.m01), Math.abs(c.m11));
		if(Math.abs(Math.abs(c.m01) - Math.abs(c.m11))<0.00050354004f) yscale *= 2.0f;
		
		//apply offsets
		float xo = xscale*c.xOffset;
		float yo = yscale*c.yOffset;
		
		// The order matches the java.awt.geom.AffineTransform(double[]) constructor: m00, m10,
		// m01, m11, then the translation. With m00 = m11 = 0.5, m10 = m01 = 0 and an xOffset of
		// 100, xscale is 0.5 and the x translation is 50.
		return new double[] { c.m00, c.m10, c.m01, c.m11, xo, yo };
	}
	
	public int getArg1(int cmp) {
		return components[cmp].arg1;
	}

	public int getArg2(int cmp) {
		return components[cmp].arg2;
	}
	
	public boolean argsAreWords(int cmp) {
		return(getFlags(cmp)&ARG_1_AND_2_ARE_WORDS)!=0;
	}

	public boolean argsAreXY(int cmp) {
		return(getFlags(cmp)&ARGS_ARE_XY_VALUES)!=0;
	}

	public boolean roundsToGrid(int cmp) {
		return(getFlags(cmp)&ROUND_XY_TO_GRID)!=0;
	}

	public boolean hasScale(int cmp) {
		return(getFlags(cmp)&WE_HAVE_A_SCALE)!=0;
	}

	protected boolean hasMoreComponents(int cmp) {
		return(getFlags(cmp)&MORE_COMPONENTS)!=0;
	}

	protected boolean hasXYScale(int cmp) {
		return(getFlags(cmp)&WE_HAVE_AN_X_AND_Y_SCALE)!=0;
	}

	protected boolean hasTwoByTwo(int cmp) {
		return(getFlags(cmp)&WE_HAVE_A_TWO_BY_TWO)!=0;
	}

	protected boolean hasInstructions(int cmp) {
		return(getFlags(cmp)&WE_HAVE_INSTRUCTIONS)!=0;
	}

	public boolean usesMyMetrics(int cmp) {
		return(getFlags(cmp)&USE_MY_METRICS)!=0;
	}

	public boolean overlapsCompound(int cmp) {
		return(getFlags(cmp)&OVERLAP_COMPOUND)!=0;
	}

	public short getInstructionLength() {
		// Valid only when some component carried WE_HAVE_INSTRUCTIONS; otherwise instructions is
		// never assigned.
		return(short) instructions.length;
	}

	public byte getInstruction(int index) {
		return instructions[index];
	}
}
