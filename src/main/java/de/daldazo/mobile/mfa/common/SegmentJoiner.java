package de.daldazo.mobile.mfa.common;

/**
 * Builds a string out of several pieces of text.
 *
 */
public class SegmentJoiner {
	static final String TAG = SegmentJoiner.class.getSimpleName();
	
	private static SegmentJoiner instance = null;
	
	private SegmentJoiner(){
		//private constructor for the singleton
	}
	
	/**
	 * Synchronized lazy singleton. It holds no state, so one instance serves all callers.
	 */
	public static synchronized SegmentJoiner getInstance(){
		if(instance == null){
			instance = new SegmentJoiner();
		}
		return instance;
	}

    /**
     * Concatenates contentArray[pieceLengths[pieceOrder[i]]], walking pieceOrder from its last entry to its first.
     *
     * @param pieceOrder    indices into pieceLengths
     * @param pieceLengths  indices into contentArray
     * @param contentArray  contains all the actual Strings to be concatenated into the final String
     * @return the concatenated string
     */
	public String joinPieces(int[] pieceOrder, int[] pieceLengths, String[] contentArray){
		String result = "";
		// Example: pieceOrder {0,1}, pieceLengths {2,0}, contentArray {"a","b","c"}. i=1 adds "a",
		// then i=0 adds "c", giving "ac". Empty pieceOrder yields "". A bad index throws
		// ArrayIndexOutOfBoundsException.
		for(int i=pieceOrder.length-1;i>=0;--i){
			result += contentArray[pieceLengths[pieceOrder[i]]];
		}
		return result;
	}
}
