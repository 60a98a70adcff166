package de.daldazo.mobile.mfa.model;

public class Ride
{
	private long rideId;
	private Person passenger;
	private Location location;
	private String name;
	private DriverRole role;
	private int sortOrder;
	private boolean destination = false;		// Flag marking the stop at the destination
	
	public Ride(Location location, Person passenger)
	{
		// Runs the no-arg constructor first so field defaults such as destination = false are in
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
	public void setName(String name)
	{
		this.name = name;
	}

	public void setDestination(boolean destination)
	{
		this.destination = destination;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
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

	public int getSortOrder()
	{
		return this.sortOrder;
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

	public boolean isDestination()
	{
		return this.destination;
	}
}
