package model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One Yahoo chart response: series aligned by position with timestamps.
 */
public class Chart {
    public List<Date> timestamps = new ArrayList<>();
    public List<Float> opens = new ArrayList<>();
    public List<Float> highs = new ArrayList<>();
    public List<Float> lows = new ArrayList<>();
    public List<Float> closes = new ArrayList<>();
    public List<Float> volumes = new ArrayList<>();
}
