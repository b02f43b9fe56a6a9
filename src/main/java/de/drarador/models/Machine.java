package de.drarador.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

public class Machine {
	
	
	public static final float INCH_SIZE = 25.4f;
	public static final boolean DEFAULT_ABSOLUTE_COORDS = false;

	public float lineWidthG00 = 2;			// Grubosc lini dla szybkich przejazdow
	public float lineWidthG01 = 2;			// Grubosc lini dla normalnych przejazdow
	private Integer mMaxLines;							// Maksymalna ilosc lin toolpath-u do wygenerowania
	int currentToolIndex = 0;				// L-ka aktualnego narzedzia
	public float lastG84Z = Float.NEGATIVE_INFINITY;	// Ostatnio wykorzystana wartosc glebokosci w celu restartu cyklu
	
	
	// konfigurowalne kolory
	public Color colorG00 = new Color(1,0,0,1);		// Kolor 'jazdy na sucho'
	public Color colorSelected = new Color(1,1,0,1);// Kolor zaznaczonych figur
	public Color colorMaterial;						// Kolor materialu
	public Color colorTable = new Color(1,1,1,0.2f);
	

	public Vector3 vZeroPoint;
	public Vector3 vTableSize;
	public Vector3 vMaterialSize;

	
	public boolean isAbsolute = DEFAULT_ABSOLUTE_COORDS;			// G90 - wspolrzedne bezwzgledne
	public boolean isMilimeters;					// G71 - milimetry
	public boolean isAbsoluteAtStart = true;
	public boolean isAbsoluteCircle = false;		// II, JJ, KK wspolrzedne bezwzgledne (xabs, yabs) a nie wzgledne (xrel, yrel)
	
	// glowne wektory pozycji
	public Vector3 vPos = new Vector3(0, 0, 0);		// Bierzaca pozycja WORK
	public Vector3 vShift = new Vector3();			// przesuniecie
	public final static Vector3 vZero = new Vector3(0, 0, 0);	// punkt startowy (0,0,0)
	public Tool[] tools;
	
	public Machine() {
		
		this.vShift = vPos.cpy();
		tools = new Tool[99];
		for (int i = 0; i<tools.length; i++) {
			tools[i] = new Tool();
			int colorIndex = i%3;
			int red = 0,green = 0,blue = 0;
			if (colorIndex == 0) red = 1;
			if (colorIndex == 1) green = 1;
			if (colorIndex == 2) blue = 1;
			tools[i].color = new Color(red, green, blue, 1);
		}
		
		// wymiary
		vTableSize = new Vector3(200,400,10);
		
		// wymiary lini
		lineWidthG00 = 2;		// Grubosc lini dla szybkich przejazdow
		lineWidthG01 = 2;		// Grubosc lini dla normalnych przejazdow
		
		// wymiary materialu
		vMaterialSize = new Vector3(100,100,20);
		
		// domyslny punkt 0,0,0 materialu
		vZeroPoint = new Vector3(0,0,0);
		
		// kolory
		colorTable = new Color(1,1,1,0.3f);
		colorMaterial = new Color(118f/255f,142f/255f,172f/255f,0.3f);
	}
	
	
	public void reset() {
		this.currentToolIndex = 0;
		this.vPos.set(0,0,0);						// Bierzaca pozycja WORK
		this.vShift.set(0,0,0);
		this.isMilimeters = true;
		this.colorSelected = new Color(1,1,0,1);	// Kolor zaznaczonych figur
		this.isAbsolute = this.isAbsoluteAtStart;
	}
	
	//----------------------------------------------------------------------------------
	// Wplyw na aktualna bierzaca pozycji narzedzia, wspolrzedne glownego systemu WORK
	//----------------------------------------------------------------------------------
	public Vector3 getCurrentPos() {
		final Vector3 retVal = this.vPos.cpy();
		return retVal;
	}
	
	public static void inchesToMilis(Vector3 endPos) {
		endPos.scale(INCH_SIZE,INCH_SIZE,INCH_SIZE);
	}
	
	public void setCurrentPos(Vector3 aPos) {
		this.vPos = aPos.cpy();
	}
	
	
	
	
	
	
	public void buildPositionVectorForLine(Vector3 vector, Vector3 relativePoint, boolean forceAbsolute) {
		this.applyInchToMM(vector);
		if (this.isAbsolute || forceAbsolute) {
			this.fillDefaultValues(vector, relativePoint);
			this.applyShift(vector);
		} else {
			this.fillDefaultValues(vector, this.vZero);
			vector.add(relativePoint);
		}
	}

	
	public void buildPositionVectorForCircle(Vector3 vector, Vector3 relativePoint, boolean forceAbsolute) {
		this.applyInchToMM(vector);
		if (!this.isAbsoluteCircle) {
			// jak relativne, to najpierw przesun poczatek i dopiero przeliczaj
			this.fillDefaultValues(vector, this.vZero);
			vector.add(relativePoint);
		} else {
			this.fillDefaultValues(vector, relativePoint);
			this.applyShift(vector);
		}
	}
	
	
	
	

	public Color getCurrentColor() {
		return this.tools[this.currentToolIndex].color;
	}
	

	public void setShift(Vector3 newShift) {
		this.vShift = newShift;
	}
	
	public Vector3 applyShift(Vector3 vect) {
		if (vect.x != Float.NEGATIVE_INFINITY) vect.x += this.vShift.x;
		if (vect.y != Float.NEGATIVE_INFINITY) vect.y += this.vShift.y;
		if (vect.z != Float.NEGATIVE_INFINITY) vect.z += this.vShift.z;
		return vect;
	}
	public void applyInchToMM(Vector3 vect) {
		if (!this.isMilimeters) {
			if (vect.x != Float.NEGATIVE_INFINITY) vect.x *= INCH_SIZE;
			if (vect.y != Float.NEGATIVE_INFINITY) vect.y *= INCH_SIZE;
			if (vect.z != Float.NEGATIVE_INFINITY) vect.z *= INCH_SIZE;
		}
	}
	
	public void fillDefaultValues(Vector3 vect, Vector3 defaults) {
		if (vect.x == Float.NEGATIVE_INFINITY) vect.x = defaults.x;
		if (vect.y == Float.NEGATIVE_INFINITY) vect.y = defaults.y;
		if (vect.z == Float.NEGATIVE_INFINITY) vect.z = defaults.z;
	}
	
	
	public void setG00Color(String newColor) {
		this.colorG00 = Color.valueOf(newColor.replace("#", ""));
	}
	
	public void setIsRelativeForCircle(boolean isRelative) {
		this.isAbsoluteCircle = !isRelative;
	}
	
	public void setToolColor(int i, String color) {
		this.tools[i].color = Color.valueOf(color.replace("#", ""));
	}
	
	public void setTableSize(int x, int y, int z) {
		this.vTableSize = new Vector3(x, y, z);
	}
	
	public void setMaterialSize(int x, int y, int z) {
		this.vMaterialSize = new Vector3(x, y, z);
	}
	
	public void setZeroPoint(float zeroX, float zeroY, float zeroZ) {
		this.vZeroPoint = new Vector3(zeroX, zeroY, zeroZ);
	}
}
