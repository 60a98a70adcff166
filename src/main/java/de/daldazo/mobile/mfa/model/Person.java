package de.daldazo.mobile.mfa.model;

import android.graphics.drawable.Drawable;

import com.shared.profile.data.model.types.Badge;
import com.shared.profile.data.model.types.Gender;

import de.daldazo.mobile.mfa.service.CarService;
import de.daldazo.mobile.mfa.service.ImageCache;
import de.daldazo.mobile.mfa.service.SessionTimeoutException;

import userdata.model.types.BirthYear;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Person
{
	private Long personId;
	private String title;
	private String firstName;
	private String lastName;
	private String phone;
	private String email;
	private Gender avatar;
	private Badge badge;
	private BirthYear homeArea;
	private Long photoId;
	private Long photoWidth;
	private Drawable photoDrawable;
	private Car activeAssignment;
	private List trips;
	private DriverRole role;
	private boolean verified;
	private String nickname;
	private boolean online;
	private String statusText;

	public Long getPersonId()
	{
		return this.personId;
	}

	public void setBirthDate(BirthYear homeArea)
	{
		this.homeArea = homeArea;
	}

	public void setPhotoDrawable(Drawable photoDrawable)
	{
		this.photoDrawable = photoDrawable;
	}

	public void setAvatar(Gender avatar)
	{
		this.avatar = avatar;
	}

	public void setBadge(Badge badge)
	{
		this.badge = badge;
	}

	public void setRole(DriverRole role)
	{
		this.role = role;
	}

	public void setPersonId(Long personId)
	{
		this.personId = personId;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * activeAssignment becomes the first Car whose isDefault() is true, or null when the list is
	 * null or holds none. Every element must be a Car or the cast throws ClassCastException.
	 */
	public void setCars(List trips)
	{
		this.trips = trips;
		this.activeAssignment = null;
		if (trips != null)
		{
			Iterator iterator = trips.iterator();
			while (iterator.hasNext())
			{
				Car car = (Car) iterator.next();
				if (car.isDefault())
				{
					this.activeAssignment = car;
					break;
				}
			}
		}
	}

	public void setAgbAccepted(boolean verified)
	{
		this.verified = verified;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setImageId(Long photoId)
	{
		this.photoId = photoId;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setDataPrivacyAccepted(boolean online)
	{
		this.online = online;
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public void setImageTstamp(Long photoWidth)
	{
		this.photoWidth = photoWidth;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getLastName()
	{
		return this.lastName;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmail()
	{
		return this.email;
	}

	public void setAgbAcceptedTstamp(String nickname)
	{
		this.nickname = nickname;
	}

	public Gender getAvatar()
	{
		return this.avatar;
	}

	public void setDataPrivacyAcceptedTstamp(String statusText)
	{
		this.statusText = statusText;
	}

	public Badge getBadge()
	{
		return this.badge;
	}

	public BirthYear getBirthDate()
	{
		return this.homeArea;
	}

	public Long getImageId()
	{
		return this.photoId;
	}
	
	// Returns list of Car objects. If trips were not yet set, get them from CarService
	// and store them in object so that service is not called repeatedly.
	public List getCars()
	{
		if (this.trips == null)
		{
			try
			{
				this.setCars(CarService.getInstance().loadCars(this.personId));
			}
			catch (SessionTimeoutException e)
			{
				// A timed-out session gives no cars, cached below as an empty list.
			}
			// A null result from CarService is cached as an empty list, so later calls do not
			// query the service again.
			if (this.trips == null)
			{
				this.trips = new ArrayList(0);
				this.activeAssignment = null;
			}
		}
		return this.trips;
	}
	
	public Car getActiveAssignment()
	{
		return this.activeAssignment;
	}

	public Drawable getPhoto()
	{
		// photoDrawable is shared with getPhotoHighRes: whichever is called first loads and caches
		// the image, and the other then returns that same drawable. Nothing is loaded when photoId
		// is null or not positive.
		if (photoDrawable == null && photoId != null && photoId > 0)
		{
			photoDrawable = ImageCache.getInstance().getDrawable(photoId, photoWidth, false);
		}
		return photoDrawable;
	}

	public Drawable getPhotoHighRes()
	{
		if (photoDrawable == null && photoId != null && photoId > 0)
		{
			photoDrawable = ImageCache.getInstance().getDrawable(photoId, photoWidth, true);
		}
		return photoDrawable;
	}
	
	public String getDisplayName()
	{
		// Gives "First Last". A null first name drops it and its space, a null last name leaves
		// "First " with a trailing space, and both null give "".
		return ((this.getFirstName() == null ? "" : this.getFirstName() + " ") + (this.getLastName() == null ? "" : this.getLastName()));
	}

	public DriverRole getRole()
	{
		return this.role;
	}

	public boolean isAgbAccepted()
	{
		return this.verified;
	}

	public String getAgbAcceptedTstamp()
	{
		return this.nickname;
	}

	public boolean isDataPrivacyAccepted()
	{
		return this.online;
	}

	public String getDataPrivacyAcceptedTstamp()
	{
		return this.statusText;
	}
}
