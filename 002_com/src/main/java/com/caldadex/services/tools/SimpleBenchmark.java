/*
 * Accumulates named timings in one shared instance obtained through touch. startBenchmark creates
 * an entry on first use and opens a segment, and pauseBenchmark closes it and adds its duration to
 * the total. stopBenchmark counts a run, closes an open segment, updates min and max from that
 * segment and logs totals and averages. Times are in milliseconds, or in nanoseconds after
 * resetBenchmark(true).
 */
package com.caldadex.services.tools;

import java.util.HashMap;

public class SimpleBenchmark {

    private static SimpleBenchmark singleton = null;
    
    /**
     * runCount counts stop calls and runSegments counts closed segments. runMin and runMax start
     * at the extreme long values so that the first measured segment sets both.
     */
    private class MarkEntry {
        public long lastStart = 0;
        public long runTotal = 0;
        public long runMin = Long.MAX_VALUE;
        public long runMax = Long.MIN_VALUE;
        public long runCount = 0;
        public long runSegments = 0;
        public boolean paused = true;
    }    
    
    private long getCurrentTime() {
        if (highResolution)
            return System.nanoTime();
        else
            return System.currentTimeMillis();
    }

    private HashMap benchmarks = new HashMap();
    private boolean highResolution = false;
    
    public static SimpleBenchmark touch() {
        if (singleton == null)
            singleton = new SimpleBenchmark();
        
        return singleton;
    }    
    
    public void startBenchmark(String benchmark) {
        if (benchmarks.containsKey(benchmark) == false)
            benchmarks.put(benchmark, new MarkEntry());
        
        MarkEntry markEntry = (MarkEntry)benchmarks.get(benchmark);
        markEntry.paused = false;
        markEntry.lastStart = getCurrentTime();
    }
    
    /**
     * Adds the time since the last start to the total and counts one segment. The returned
     * duration feeds min and max in stopBenchmark.
     */
    private long pauseBenchmark(MarkEntry markEntry) {
        long duration = getCurrentTime() - markEntry.lastStart;
        markEntry.runTotal += duration;
        markEntry.runSegments += 1;
        markEntry.paused = true;

        return duration;
    }
    
    /**
     * Names that were never started are ignored.
     */
    public void pauseBenchmark(String benchmark) {
        if (benchmarks.containsKey(benchmark)) {
            MarkEntry markEntry = (MarkEntry)benchmarks.get(benchmark);
            pauseBenchmark(markEntry);
        }
    }
    
    public void stopBenchmark(String benchmark) {
        if (benchmarks.containsKey(benchmark)) {
            MarkEntry markEntry = (MarkEntry)benchmarks.get(benchmark);
            markEntry.runCount += 1;
            
            if (Log.isFilterEnabled(Log.BENCHMARK))
                Log.out("Benchmark result " + benchmark + ": (" + markEntry.runCount + " runs in " + markEntry.runSegments + ")");
            
            // Min and max come from the final segment only, not the run total. For example,
            // segments of 5 and 3 ms stopped as one run record 3 as both minimum and maximum,
            // while the total is 8.
            if (markEntry.paused == false) {
                long duration = pauseBenchmark(markEntry); 
                if (duration < markEntry.runMin)
                    markEntry.runMin = duration;
                if (duration > markEntry.runMax)
                    markEntry.runMax = duration;

                if (Log.isFilterEnabled(Log.BENCHMARK))
                    Log.out("Total ms: " + markEntry.runTotal + " (" + duration + ")");
                
                if (Log.isEnabled()) {
                    Log.out("Minimum: " + markEntry.runMin);
                    Log.out("Maximum: " + markEntry.runMax);
                }
            }
            
            // Both averages use integer division, so a total of 8 over 1 run and 2 segments gives
            // 8 and 4.
            if (Log.isFilterEnabled(Log.BENCHMARK)) {
                Log.out("Average (Run): " + markEntry.runTotal / markEntry.runCount);
                Log.out("Average (Segments): " + markEntry.runTotal / markEntry.runSegments);
            }
        }
    }
    
    /**
     * The time unit follows the flag, so clearing every entry here keeps each total in a single
     * unit.
     */
    public void resetBenchmark(boolean highResolution) {
        benchmarks.clear();
        this.highResolution = highResolution;
    }
    
    
}
