package de.daldazo.mobile.mfa.model;

public class Ride
{
	private long rideId;
	private Person passenger;
	private Location location;
	private String note;
	private DriverRole role;
	private int seatCount;
	private boolean cancelled = false;		// Flag indicating this ride has been cancelled
	
	public Ride(Location location, Person passenger)
	{
		// Runs the no-arg constructor first so field defaults such as cancelled = false are in
		// place before location and passenger are set.
		this();
		this.location = location;
		this.passenger = passenger;
	}

	public Ride()
	{
	}

	public long getRideId()
	{
		return this.rideId;
	}
	
	// Setters
	public void setNote(String note)
	{
		this.note = note;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}

	public void setSeatCount(int seatCount)
	{
		this.seatCount = seatCount;
	}

	public void setRideId(long rideId)
	{
		this.rideId = rideId;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public void setPassenger(Person passenger)
	{
		this.passenger = passenger;
	}

	public int getSeatCount()
	{
		return this.seatCount;
	}
	
	public void setRole(DriverRole role)
	{
		this.role = role;
	}

	public void setRoleByName(String roleName)
	{
		// What an unknown or null name yields is decided by DriverRole.parse.
		this.role = DriverRole.parse(roleName);
	}

	public Person getPassenger()
	{
		return this.passenger;
	}

	public Location getLocation()
	{
		return this.location;
	}

	public boolean isCancelled()
	{
		return this.cancelled;
	}
}
