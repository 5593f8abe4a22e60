package rhpa.SearchGhost3D;

/**
 * Keeps the last 24 microphone buffers, index 0 the newest: the level of each in dB (0 for silence,
 * about 90 at full scale) and a trace of 216 points scaled to ±120. A point of the newest trace
 * past ABNORMAL is an abnormal wave; they are counted as the sweep's turn moves across the trace.
 */
class CalculateGhost {
	final static int HISTORY = 24;
	final static int POINTS = 216;
	final static int ABNORMAL = 30;
	int[] m_db = new int[HISTORY];
	int[][] m_depsdb = new int[HISTORY][POINTS];
	int m_turn=0;
	int m_countdb=0;

	public synchronized void setfrequency(short[] sdata){
		System.arraycopy(m_db, 0, m_db, 1, HISTORY-1);
		// Only references shift, so traces 0 and 1 share one array until the next line but one
		// gives the newest its own.
		System.arraycopy(m_depsdb, 0, m_depsdb, 1, HISTORY-1);
		double sum=0;
		for(short s : sdata){
			sum+=(double)s*s;
		}
		// An empty buffer divides by 1. Silence gives log10(0), which is minus infinity, clamped
		// to 0. Full scale gives 20*log10(32767) ≈ 90.
		m_db[0]=(int)Math.max(0, 20*Math.log10(Math.sqrt(sum/Math.max(1, sdata.length))));
		m_depsdb[0]=new int[POINTS];
		// Each point takes an evenly spaced sample. 32767*120/32768 gives 119, and -32768 gives
		// -120.
		for(int i=0; i<POINTS && sdata.length>0; i++){
			m_depsdb[0][i]=sdata[i*sdata.length/POINTS]*120/32768;
		}
	}

	public synchronized int getSeldb(int n){
		return m_db[n];
	}

	public synchronized int getSeldepsdb(int j,int i){
		return m_depsdb[j][i];
	}

	public synchronized void setTurn(int turn){
		//새 회전이면 다시 셈
		if(turn<m_turn){
			m_turn=0;
			m_countdb=0;
		}
		// The turn must stay within 0 to SurfView.selectsize, or the index runs past POINTS.
		for(int i=m_turn*POINTS/SurfView.selectsize; i<turn*POINTS/SurfView.selectsize; i++){
			if(Math.abs(m_depsdb[0][i])>ABNORMAL){
				m_countdb++;
			}
		}
		m_turn=turn;
	}

	public synchronized int getCountdb(){
		return m_countdb;
	}
}
