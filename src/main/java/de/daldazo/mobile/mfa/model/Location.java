/*
 * Holds one place as street, house number, postal code, city, region, country and coordinates. It
 * is filled from an android Address, or left at defaults by the no-arg constructor. toAddress
 * turns the fields back into an Address with three composed address lines, and toRide wraps a
 * partial copy into a new Ride for the current user's profile. Places are matched against map
 * markers and against each other by exact coordinate equality. getLabel and getShortAddress build
 * display text, and read a resource string through AppReference's application context when the
 * street is null.
 */
package de.daldazo.mobile.mfa.model;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.common.AppReference;

import java.util.Locale;

public class Location
{
	private String country = "";
	/**
	 * Has no initializer: the no-arg constructor sets it to "", and the Address constructor sets
	 * it to getAdminArea().
	 */
	private String region;
	private String city = "";
	private String street = "";
	private String houseNumber = "";
	private String postalCode = "";
	private String addressLine;
	private boolean pinned = false;
	
	/**
	 * While null, getLabel returns getShortAddress() instead.
	 */
	private String label = null;
	
	/**
	 * A no-arg Location keeps -1,-1 until setLatitude and setLongitude are called; isAt and
	 * matches compare these values exactly.
	 */
	private double latitude = -1, longitude = -1;
	
	public Location(Address address)
	{
		// A null address yields empty strings and coordinates 0,0, whereas the no-arg constructor
		// keeps -1,-1.
		if (address == null)
		{
			this.addressLine = "";
			this.country = "";
			this.street = "";
			this.houseNumber = "";
			this.city = "";
			this.postalCode = "";
			this.latitude = 0;
			this.longitude = 0;
			return;
		}
		this.addressLine = address.getAddressLine(0);
		this.country = address.getCountryName();
		this.street = address.getThoroughfare();
		
		if (address.getSubThoroughfare() != null && address.getSubThoroughfare().equals("") == false)
		{
			this.houseNumber = address.getSubThoroughfare();
		}
		else
		{
			// Without a sub-thoroughfare, the last space-separated word of the first address line
			// becomes the house number, e.g. "Street 12" gives "12". A one-word line gives "".
			String[] array = address.getAddressLine(0).split(" ");
			if (array.length > 1)
			{
				this.houseNumber = array[array.length - 1];				
			}
			else
			{
				this.houseNumber = "";
			}
		}
		// City falls back from locality to sub-locality to sub-admin area. The last of these may
		// be null.
		if (address.getLocality() != null && address.getLocality().equals("") == false)
		{
			this.city = address.getLocality();
		}
		else
		{
			if (address.getSubLocality() != null && address.getSubLocality().equals("") == false)
			{
				this.city = address.getSubLocality(); 
			}
			else
			{
				this.city = address.getSubAdminArea();
			}
		}
		
		// Postal code, coordinates and region are copied as the Address gives them, without the
		// empty-string fallbacks used for the house number.
		this.postalCode = address.getPostalCode();
		this.latitude = address.getLatitude();
		this.longitude = address.getLongitude();
		
		this.region = address.getAdminArea();
		this.country = address.getCountryName();
	}
	
	public Location()
	{
		this.region = "";
	}
	
	public Address toAddress()
	{
		// The Address always carries Locale.GERMANY, whatever the device locale.
		Address result = new Address(Locale.GERMANY);
		
		// force all properties
		result.setAddressLine(0, (street == null ? "" : street) + " " + (houseNumber == null ? "" : houseNumber));
		result.setAddressLine(1, (postalCode == null ? "" : postalCode) + " " + (city == null ? "" : city));
		result.setAddressLine(2, (country == null ? "" : country));
		
		// The structured fields below are copied unchanged, so nulls stay null there.
		result.setThoroughfare(this.getStreet());
		result.setSubThoroughfare(houseNumber);
		result.setLocality(city);
		result.setPostalCode(postalCode);
		result.setAdminArea(region);
		result.setCountryName(country);
		result.setLatitude(latitude);
		result.setLongitude(longitude);
		return result;		
	}
	
	
	// The route stop for this place, open to either role; the route stop lists take Rides.
	public Ride toRide()
	{
		return this.toRide(DriverRole.ROLE_BOTH);
	}
	
	// Wraps a copy of this location's address fields and coordinates into a new Ride
	public Ride toRide(DriverRole role)
	{
		// Only coordinates, street, house number, city, region and country are copied. The copy
		// keeps postal code "" and a null address line. The passenger comes from UserService.
		Ride ride = new Ride();
		ride.setRole(role);
		ride.setPassenger(UserService.getInstance().ensureProfile());
		Location location = new Location();
		location.setLatitude(this.getLatitude());
		location.setLongitude(this.getLongitude());
		location.setStreet(this.getStreet());
		location.setHouseNo(this.getHouseNo());
		location.setCity(this.getCity());
		location.setState(this.getState());
		location.setCountry(this.getCountry());
		ride.setLocation(location);
		return ride;
	}
	

	public String getCountry()
	{
		return country;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public boolean isAt(com.google.android.gms.maps.model.Marker marker)
	{
		// Exact double equality: a marker placed from this location's coordinates matches, while
		// one whose position was rounded or moved does not.
		LatLng position = marker.getPosition();
		return position.latitude == this.latitude && position.longitude == this.longitude;
	}

	public boolean matches(Location other)
	{
		// Compares doubles exactly, so any rounding difference gives false. A null argument throws
		// NullPointerException.
		return other.latitude == this.latitude && other.longitude == this.longitude;
	}

	public String getState()
	{
		return this.region;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public void setState(String region)
	{
		this.region = region;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getHouseNo()
	{
		return houseNumber;
	}

	public void setHouseNo(String houseNumber)
	{
		this.houseNumber = houseNumber;
	}

	public String getPostcode()
	{
		return postalCode;
	}

	public void setPostcode(String postalCode)
	{
		this.postalCode = postalCode;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	// The label when one is set, else the short address.
	public String getLabel()
	{
		return label != null ? label : getShortAddress();
	}

	public String getShortAddress()
	{
		// A null street shows the localized no_street text. The house number is added only when
		// non-empty, and city is appended as-is, giving "Street 5, City" or, for a null city,
		// "Street 5, null".
		String result = this.street == null ? AppReference.getAppContext().getString(R.string.no_street) : this.street;
		if (this.houseNumber != null && "".equals(this.houseNumber) == false)
			result += " " + this.houseNumber;
		return result + ", " + this.city;
	}

	
}
