package DorriRel;

/**
 * Window frame bound kinds. PRECEDING and FOLLOWING need a row count, which this enum does not
 * carry.
 */
public enum WindowFrameBound
{
    /**
     * UNBOUNDED PRECEDING. 
     */
    UNBOUNDED_PRECEDING, 
    
    /**
     * The BETWEEN/AND clause: UNBOUNDED FOLLOWING. 
     */
    UNBOUNDED_FOLLOWING,
    
    /**
     * The BETWEEN/AND clause: CURRENT ROW. 
     */
    CURRENT_ROW,
    
    /**
     * The BETWEEN/AND clause: [number] PRECEDING. 
     */
    PRECEDING,
    
    /**
     * The BETWEEN/AND clause: [number] FOLLOWING. 
     */
    FOLLOWING
}
