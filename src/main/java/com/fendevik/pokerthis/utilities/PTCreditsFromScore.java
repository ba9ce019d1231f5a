/*
 * Maps a run score to a credit count in four bands.
 */
package com.fendevik.pokerthis.utilities;

/*
 * Utility Classes:
 * 
 * + Performs necessary calculations for computed credits in PTSummaryScreen.
 */

public class PTCreditsFromScore {

    public static int creditsFromScore(int score) {

        // Defaults to 1. For example, 4000 and up gives 3, 2000 to 3999 gives 2, 1 to 1999 gives
        // 1, and 0 or less gives 0.
        int credits = 1;
        
        if (score >= 4000) {
            
            credits = 3;
            
        } else if (score >= 2000) {
            
            credits = 2;
            
        } else if (score < 1) {
            
            credits = 0;
            
        }
        
        return credits;
        
    }
    
}
