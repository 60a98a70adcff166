/*
 * Holds one carpool trip search. Its schedule is a departure date, start and end time strings, a
 * frequency code and a seven-bit day mask; it also carries seat counts, role, owner, car, a linked
 * return search and server-side counters. Origin and destination share one list, set in a single
 * setEndpoints call and read back by getOrigin and getDestination. describeSchedule turns a
 * frequency and a day mask into localized text from string arrays, using the context that
 * AppReference supplies, so that context must be set. The other members store and return values
 * without checks.
 */
package de.daldazo.mobile.mfa.model;

import android.content.Context;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;

import java.util.ArrayList;
import java.util.Date;

public class TripSearch
{
	private boolean returnTrip;
	/**
	 * Boxed so that null can stand for no linked return search.
	 */
	private Integer returnTripSearchId;
	private boolean returnJourney;
	private Person owner;
	private long tripId;
	private String name;
	private DriverRole role;
	private boolean active;
	private int maxJoinCostMinutes;
	private int matchCount;
	private int carpoolRequestCount;
	private int carpoolCount;
	private long carId;
	
	private boolean modified;
	
	private ArrayList endpoints;			// Origin and destination as Location objects.
	
	/**
	 * Both dates stay null after the no-arg constructor; only the full constructor fills in
	 * departure.
	 */
	private Date				departure = null;
	private Date				returnTime = null;
	/**
	 * Times are kept as text, "00:00" by default, and are never parsed in this class.
	 */
	private String				startTime = "00:00";
	private String				endTime = "00:00";
	private String				returnStartTime = "00:00";
	private String				returnEndTime = "00:00";
	private int					initialSeats = 0;
	/**
	 * The full constructor sets freeSeats to initialSeats and reservedSeats to 0; no arithmetic
	 * among the three seat counts happens here.
	 */
	private int					freeSeats = 0;
	private int					reservedSeats = 0;
	private int					frequency = 0;
	/**
	 * Bit n set means day n is planned, using the DAY_FLAG constants below. hasDay, getDays and
	 * describeSchedule read it.
	 */
	private int					daysMask = 0;
	private String				label = "Item";
	
	/**
	 * Flag n is 1 << n, the same value the loop in describeSchedule shifts through, so DAY_FLAG_n
	 * lines up with day_texts[n].
	 */
	static public int DAY_FLAG_0 = 0x01;
	static public int DAY_FLAG_1 = 0x02;
	static public int DAY_FLAG_2 = 0x04;
	static public int DAY_FLAG_3 = 0x08;
	static public int DAY_FLAG_4 = 0x10;
	static public int DAY_FLAG_5 = 0x20;
	static public int DAY_FLAG_6 = 0x40;
	/**
	 * Sum of the first five flags: 0x1F (31).
	 */
	static int WEEKDAYS_MASK = DAY_FLAG_0 + DAY_FLAG_1 + DAY_FLAG_2 + DAY_FLAG_3 + DAY_FLAG_4;

	public TripSearch(Date departure, Date returnTime, String startTime, String endTime, String returnStartTime, String returnEndTime, int initialSeats, int frequency, int daysMask)
	{
		// A null departure is replaced by the current time, so a freshly constructed trip always
		// has a departure. setDeparture can still store null later.
		this.departure = departure == null ? new Date() : departure;
		this.returnTime = returnTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.returnStartTime = returnStartTime;	
		this.returnEndTime = returnEndTime;
		this.initialSeats = initialSeats;
		// Free seats start equal to the initial seats, with none reserved.
		this.freeSeats = initialSeats;
		this.frequency = frequency;
		this.reservedSeats = 0;
		this.daysMask = daysMask;
		this.label = "Item";
	}
	
	/**
	 * Leaves endpoints, role, owner and both dates null, and the label "Item".
	 */
	public TripSearch()
	{
	}
	
	// Return describing string for the given schedule parameters
	public static String describeSchedule(int frequency, int days_mask)
	{
		// 30 is only the initial capacity; the builder grows as needed.
		StringBuilder sb = new StringBuilder(30);
		Context context = AppReference.getAppContext();
		
		String[] frequency_texts = context.getResources().getStringArray(R.array.trip_frequency_summary);
		int freq_index = frequency - 1;
		// frequency is 1-based: 1 picks the first summary text. Any value below 1 or past the end
		// of the array also falls back to that first entry instead of throwing.
		sb.append(frequency_texts[(freq_index >= 0 && freq_index < frequency_texts.length) ? freq_index : 0]);
		sb.append(": ");
		
		// Generate list of days to indicate what days of week the scheduled trip is planned for
		String[] day_texts = context.getResources().getStringArray(R.array.days_of_week);
		boolean first_day = true;
		// day_value walks 1, 2, 4 up to 64 in step with day, testing one bit per pass.
		int day_value = 1;
		// Bit n of days_mask selects day_texts[n], e.g. mask 0x05 lists day 0 and day 2 joined by
		// ", ". Only the low seven bits are read, and the days_of_week array must have at least
		// seven entries.
		for (int day = 0; day < 7; day++)
		{
			if ((days_mask & day_value) != 0)
			{
				if (!first_day)
					sb.append(", ");
				else
					first_day = false;
				sb.append(day_texts[day]);
			}
			day_value = day_value << 1;
		}
		// For frequency 2 and mask 0x03 the result is frequency_texts[1] + ": " + day_texts[0] +
		// ", " + day_texts[1]. Mask 0 leaves only the frequency text and ": ".
		return sb.toString();
	}

	//	============ Getters and setters ===================
	

	public long getTripId()
	{
		return this.tripId;
	}
	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}
	public void setTripId(long tripId)
	{
		this.tripId = tripId;
	}
	public void setRole(DriverRole role)
	{
		this.role = role;
	}
	public void setEndpoints(Location from, Location to)
	{
		// Each call replaces the list with exactly two entries: origin at index 0 and destination
		// as the last element.
		endpoints = new ArrayList();
		endpoints.add(from);
		endpoints.add(to);
	}
	public void setOwner(Person owner)
	{
		this.owner = owner;
	}
	public void setReturnTripSearchId(Integer returnTripSearchId)
	{
		this.returnTripSearchId = returnTripSearchId;
	}
	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}
	public void setDeparture(Date departure)
	{
		this.departure = departure;
	}
	public void setModified(boolean modified)
	{
		this.modified = modified;
	}
	public Location getOrigin()
	{
		// Null until setEndpoints has been called.
		return (endpoints == null || endpoints.isEmpty()) ? null : (Location) endpoints.get(0);
	}

	public void setCarId(long carId)
	{
		this.carId = carId;
	}
	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
	public void setReturnTrip(boolean returnTrip)
	{
		this.returnTrip = returnTrip;
	}
	public boolean hasDay(int day_flag)
	{
		// True if any bit of day_flag is set, so a combined mask such as WEEKDAYS_MASK tests for
		// at least one of those days, not all of them.
		return (daysMask & day_flag) != 0;
	}
	public Location getDestination()
	{
		// Takes the last element, which after setEndpoints is the destination. A null destination
		// passed to setEndpoints gives null here, just as having no endpoints does.
		return (endpoints == null || endpoints.isEmpty()) ? null : (Location) endpoints.get(endpoints.size() - 1);
	}
	public Location getStartLocation()
	{
		// Same result as getOrigin, just as getEndLocation returns getDestination.
		return getOrigin();
	}
	public Location getEndLocation()
	{
		return getDestination();
	}
	public void setDaysMask(int daysMask)
	{
		this.daysMask = daysMask;
	}
	public void setReturnStartTime(String returnStartTime)
	{
		this.returnStartTime = returnStartTime;
	}
	public void setActive(boolean active)
	{
		this.active = active;
	}
	public Date getDeparture()
	{
		return departure;
	}
	public void setMatchCount(int matchCount)
	{
		this.matchCount = matchCount;
	}
	public void setReturnEndTime(String returnEndTime)
	{
		this.returnEndTime = returnEndTime;
	}
	public void setReturnJourney(boolean returnJourney)
	{
		this.returnJourney = returnJourney;
	}
	public String getStartTime()
	{
		return this.startTime;
	}
	public void setCarpoolRequestCount(int carpoolRequestCount)
	{
		this.carpoolRequestCount = carpoolRequestCount;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getEndTime()
	{
		return this.endTime;
	}
	public void setCarpoolCount(int carpoolCount)
	{
		this.carpoolCount = carpoolCount;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	public String getReturnStartTime()
	{
		return this.returnStartTime;
	}
	public void setMaxJoinCostMinutes(int maxJoinCostMinutes)
	{
		this.maxJoinCostMinutes = maxJoinCostMinutes;
	}
	public String getReturnEndTime()
	{
		return this.returnEndTime;
	}
	public int getFrequency()
	{
		return frequency;
	}
	public int getDays()
	{
		// Returns the raw bit mask, not a count of days.
		return daysMask;
	}
	public DriverRole getRole()
	{
		return role;
	}
	public String getName()
	{
		return name;
	}
	public int getMatchCount()
	{
		return matchCount;
	}
	public int getCarpoolRequestCount()
	{
		return carpoolRequestCount;
	}
	public int getCarpoolCount()
	{
		return carpoolCount;
	}
	public long getCarId()
	{
		return carId;
	}
	
	public boolean isReturnTrip()
	{
		return returnTrip;
	}
	public Person getOwner()
	{
		return owner;
	}
	public String getLabel()
	{
		return label;
	}
	public boolean isActive()
	{
		return active;
	}
	public int getMaxJoinCostMinutes()
	{
		return maxJoinCostMinutes;
	}
	public Integer getReturnTripSearchId()
	{
		return returnTripSearchId;
	}
	public boolean hasReturnJourney()
	{
		return returnJourney;
	}
}
