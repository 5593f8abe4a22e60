package rhpa.SearchGhost3D;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class Ghost {
	double m_distance;
	int m_angle;
	int m_strength=0;
	boolean m_active=true;

	static Ghost Create(double distance,int angle){
		Ghost NewGhost = new Ghost();
		NewGhost.m_distance=distance;
		NewGhost.m_angle=angle;
		return NewGhost;
	}

	/** The strength stays within 0 to 255 and is the alpha the ghost is drawn with. */
	void strength(int add){
		m_strength=Math.max(0, Math.min(255, m_strength+add));
	}

	/** A dying ghost turns inactive once it has faded out. */
	void die(){
		// Calling die while the ghost still shows leaves it active.
		m_active = m_strength>0;
	}

	/** The ghost sits 108*m_distance design pixels from the centre, on its angle less the compass rotation. */
	void Draw(Canvas canvas,Bitmap ghost,int rotate,int centerX,int centerY,float zoomz){
		// Angles run clockwise from north, and screen y grows downward, hence the minus on cos. At
		// angle 0, rotate 90, m_distance 0.5 and zoomz 1, the ghost sits 54 pixels left of centre.
		double angle = Math.toRadians(m_angle-rotate);
		double radius = 108*m_distance*zoomz;
		float x = centerX+(float)(radius*Math.sin(angle));
		float y = centerY-(float)(radius*Math.cos(angle));
		float half = ghost.getWidth()*zoomz/2;
		Paint m_paint = new Paint();
		m_paint.setAlpha(m_strength);
		canvas.drawBitmap(ghost, null, new RectF(x-half, y-half, x+half, y+half), m_paint);
	}
}
