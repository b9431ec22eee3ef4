package com.garralia.SQLite.model.db;

import java.io.Serializable;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.MutableInterval;
import org.joda.time.ReadableInstant;

/**
 * A filter is used to populate datasources.
 */
public class Filter implements Serializable {
    private static final long serialVersionUID = -496772494491767846L;
	private Integer id;
    protected Integer PK;
    /**
     * Long.MIN_VALUE and Long.MAX_VALUE mark an open start or end. The getters return null for
     * these values instead of a date near the limits of the range.
     */
    protected MutableInterval interval = new MutableInterval(Long.MIN_VALUE, Long.MAX_VALUE);
    protected MutableInterval changeInterval = new MutableInterval(Long.MIN_VALUE, Long.MAX_VALUE);
    protected MutableInterval deleteInterval = new MutableInterval(Long.MIN_VALUE, Long.MAX_VALUE);
    protected Boolean changed;
    /**
     * Unlike changed, which starts as null, this starts as false, so deleted objects are left out
     * unless asked for.
     */
    protected Boolean deleted = false;
    protected LinkedList<String> nullColumns;

    public Boolean getChanged() {
		return changed;
	}

    /**
     * Get the datetime change start date for the filter.
     * 
     * @return A datetime representing the start of the datetime change filter
     */
    public DateTime getDatetimeChangeStart() {
		return getIntervalDatetimeStart(changeInterval);
	}
    
    /**
     * Get the datetime change end date for the filter.
     * 
     * @return A datetime representing the end of the datetime change filter
     */
    public DateTime getDatetimeChangeEnd() {
		return getIntervalDatetimeEnd(changeInterval);
	}
    
    /**
     * Get the datetime delete start date for the filter.
     * 
     * @return A datetime representing the start of the datetime delete filter
     */
    public DateTime getDatetimeDeleteStart() {
		return getIntervalDatetimeStart(deleteInterval);
	}
    
    /**
     * Get the datetime delete end date for the filter.
     * 
     * @return A datetime representing the end of the datetime delete filter
     */
    public DateTime getDatetimeDeleteEnd() {
		return getIntervalDatetimeEnd(deleteInterval);
	}

    /**
     * Get the datetime end date for the filter.
     * 
     * @return A datetime representing the end of the filter
     */
	public DateTime getDateTimeEnd(){
        // Reports the MAX_VALUE sentinel as null, meaning no end bound.
        return interval.getEndMillis() == Long.MAX_VALUE ? null : interval.getEnd();
    }

	/**
     * Get the date end date for the filter.
     * 
     * @return A LocalDate representing the end of the filter
     */
    public LocalDate getDateEnd(){
        return getIntervalDatetimeEnd(interval) == null ? null : getIntervalDatetimeEnd(interval).toLocalDate();
    }

    /**
     * Get the datetime start date for the filter.
     * 
     * @return A datetime representing the start of the filter
     */
    public DateTime getDateTimeStart(){
        return getIntervalDatetimeStart(interval);
    }

    /**
     * Get the date start date for the filter.
     * 
     * @return A LocalDate representing the start of the filter
     */
    public LocalDate getDateStart(){
        return getDateTimeStart() == null ? null : getDateTimeStart().toLocalDate();
    }

    /**
     * Is the filter set to include deleted objects.
     * 
     * @return Is the filter set to include deleted objects
     */
    public Boolean getDeleted(){
        return deleted;
    }

    /**
     * Get the filter id.
     * 
     * @return An integer representing the filter id
     */
    public Integer getId() {
		return id;
	}

	public Integer getPK(){
    	return PK;
    }

	/**
	 * Set the changed flag in the filter.
	 * 
	 * @param changed The changed flag
	 */
    public void setChanged(Boolean changed) {
		this.changed = changed;
	}

    /**
     * Set the datetime change start date for the filter.
     * 
     * @param datetime A datetime object representing the start of the datetime
     * 					change filter
     * @return An updated filter object
     */
    public Filter setDatetimeChangeStart(DateTime datetime) {
		setIntervalDatetimeStart(changeInterval, datetime);
		return this;
	}


	/**
     * Set the datetime change end date for the filter.
     * 
     * @param datetime A datetime object representing the end of the datetime
     * 					change filter
     * @return An updated filter object
     */
    public Filter setDatetimeChangeEnd(DateTime datetime) {
		setIntervalDatetimeEnd(changeInterval, datetime);
		return this;
	}

	/**
     * Set the datetime delete start date for the filter.
     * 
     * @param datetime A datetime object representing the start of the datetime
     * 					delete filter
     * @return An updated filter object
     */
    public Filter setDatetimeDeleteStart(DateTime datetime) {
		setIntervalDatetimeStart(deleteInterval, datetime);
		return this;
	}

	/**
     * Set the datetime delete end date for the filter.
     * 
     * @param datetime A datetime object representing the end of the datetime
     * 					delete filter
     * @return An updated filter object
     */
    public Filter setDatetimeDeleteEnd(DateTime datetime) {
		setIntervalDatetimeEnd(deleteInterval, datetime);
		return this;
	}

	/**
     * Set the datetime end date for the filter.
     * 
     * @param dateTime A datetime object representing the end of the filter
     * @return An updated filter object
     */
    public Filter setDateTimeEnd(DateTime dateTime){
        // A null end means unbounded. An end before the current start is raised to the start,
        // because MutableInterval rejects an end earlier than the start.
        Long endMillis = dateTime != null ? dateTime.getMillis() : Long.MAX_VALUE;
        if(endMillis < interval.getStartMillis() )
            endMillis = interval.getStartMillis();
        interval.setEndMillis(endMillis);
        return this;
    }

    /**
     * Set the datetime start date for the filter.
     * 
     * @param dateTime A datetime object representing the start of the filter
     * @return An updated filter object
     */
    public Filter setDateTimeStart(DateTime dateTime){
        // A null start means unbounded. A start after the current end is lowered to the end, so
        // the interval never becomes negative.
        Long timeStart = dateTime != null ? dateTime.getMillis() : Long.MIN_VALUE;
        if(timeStart > interval.getEndMillis())
            timeStart = interval.getEndMillis();
        interval.setStartMillis(timeStart);
        return this;
    }
    
    /**
     * Set the filter interval to a certain day.
     * 
     * @param day A datetime object representing the day to filter on
     * @return An updated filter object
     */
	public Filter setDay(DateTime day){
        // The end is opened first so the new start can never pass the old end. Otherwise
        // setStartMillis could be rejected when the new day is later than the current end.
        interval.setEndMillis(Long.MAX_VALUE);
        // Midnight in the zone of day, also on a day when daylight saving time starts or ends.
        interval.setStartMillis(day.withTimeAtStartOfDay().getMillis());
        // The end is the next midnight, so the interval covers exactly one day, 23, 24 or 25 hours.
        interval.setEndMillis(day.plusDays(1).withTimeAtStartOfDay().getMillis());
        return this;
	}

	/**
	 * Set if deleted objects are included in the filter.
	 * 
	 * @param deleted Are deleted objects included
	 */
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Set the filter id.
	 * 
	 * @param id The filter id
	 */
    public Filter setId(Integer id) {
		this.id = id;
		return this;
	}

    /**
     * Set date interval for the filter.
     * 
     * @param start A readable instant object representing the start of the 
     * 				filter
     * @param end A readable instant object representing the end of the 
     * 				filter
     * @return An updated filter object
     */
    public Filter setInterval(ReadableInstant start, ReadableInstant end){
        // A null bound stays at its sentinel, which leaves that side open.
        Long startTime = Long.MIN_VALUE;
        Long endTime = Long.MAX_VALUE;
        if(start != null) startTime = start.getMillis();
        if(end != null) endTime = end.getMillis();
        setInterval(startTime,endTime);
        return this;
    }

    /**
     * Set date interval for the filter.
     * 
     * @param start A long object representing the start of the 
     * 				filter
     * @param end A long object representing the end of the 
     * 				filter
     * @return An updated filter object
     */
    public Filter setInterval(Long start, Long end){
        // The end is opened first, as in setDay, so the new start is never clamped to the old end.
        interval.setEndMillis(Long.MAX_VALUE);
        setDateTimeStart(new DateTime(start));
        setDateTimeEnd(new DateTime(end));
        return this;
    }

    /**
     * Set the PK for the filter.
     * 
     * @param pK An Integer representing the PK of the filter
     * @return An updated filter object
     */
    public Filter setPK(Integer pK) {
		this.PK = pK;
		return this;
	}

    /**
     * Get the null columns for the filter.
     * A null column is a list of column names for which the value must be
     * null.
     *  
     * @return The list of null column names
     */
    public LinkedList<String> getNullColumns(){
    	// Created lazily, so callers always get a list and can add to it directly.
    	if(nullColumns == null)
    		nullColumns = new LinkedList<String>();
    	return nullColumns;
    }

    /**
     * Add a null column to the filter.
     * A null column is a list of column names for which the value must be
     * null.
     * 
     * @param column A string representing the column name
     * @return An updated filter object
     */
    public Filter addNullColumn(String column){
    	LinkedList<String> columns = getNullColumns();
    	columns.add(column);
    	return this;
    }

    private DateTime getIntervalDatetimeEnd(MutableInterval interval) {
    	return interval == null || interval.getEndMillis() == Long.MAX_VALUE ? null :
    		interval.getEnd();
	}

    private DateTime getIntervalDatetimeStart(MutableInterval interval) {
    	return interval == null || interval.getStartMillis() == Long.MIN_VALUE ? null :
    		interval.getStart();
	}

    /**
     * Same clamping as setDateTimeStart, applied to the interval passed in.
     */
    private void setIntervalDatetimeStart(MutableInterval interval, DateTime datetime) {
		Long timeStart = datetime != null ? datetime.getMillis() : Long.MIN_VALUE;
        if(timeStart > interval.getEndMillis())
            timeStart = interval.getEndMillis();
        interval.setStartMillis(timeStart);
	}

    /**
     * Same clamping as setDateTimeEnd, applied to the interval passed in.
     */
    private void setIntervalDatetimeEnd(MutableInterval interval, DateTime datetime) {
        Long endMillis = datetime != null ? datetime.getMillis() : Long.MAX_VALUE;
        if(endMillis < interval.getStartMillis() )
            endMillis = interval.getStartMillis();
        interval.setEndMillis(endMillis);
	}
}
