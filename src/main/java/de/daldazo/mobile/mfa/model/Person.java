package de.daldazo.mobile.mfa.model;

import android.graphics.drawable.Drawable;

import com.shared.profile.data.model.types.NotificationFrequency;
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
	private String externalUserId;
	private String firstName;
	private String lastName;
	private String phone;
	private String email;
	private Gender gender;
	private NotificationFrequency notificationFrequency;
	private BirthYear birthDate;
	private Long imageId;
	private Long imageTstamp;
	private Drawable photoDrawable;
	private Car defaultCar;
	private List cars;
	private DriverRole role;
	private boolean agbAccepted;
	private String agbAcceptedTstamp;
	private boolean dataPrivacyAccepted;
	private String dataPrivacyAcceptedTstamp;

	public Long getPersonId()
	{
		return this.personId;
	}

	public void setBirthDate(BirthYear birthDate)
	{
		this.birthDate = birthDate;
	}

	public void setPhotoDrawable(Drawable photoDrawable)
	{
		this.photoDrawable = photoDrawable;
	}

	public void setGender(Gender gender)
	{
		this.gender = gender;
	}

	public void setNotificationFrequency(NotificationFrequency notificationFrequency)
	{
		this.notificationFrequency = notificationFrequency;
	}

	public void setRole(DriverRole role)
	{
		this.role = role;
	}

	public void setPersonId(Long personId)
	{
		this.personId = personId;
	}

	public void setExternalUserId(String externalUserId)
	{
		this.externalUserId = externalUserId;
	}

	/**
	 * defaultCar becomes the first Car whose isDefault() is true, or null when the list is
	 * null or holds none. Every element must be a Car or the cast throws ClassCastException.
	 */
	public void setCars(List cars)
	{
		this.cars = cars;
		this.defaultCar = null;
		if (cars != null)
		{
			Iterator iterator = cars.iterator();
			while (iterator.hasNext())
			{
				Car car = (Car) iterator.next();
				if (car.isDefault())
				{
					this.defaultCar = car;
					break;
				}
			}
		}
	}

	public void setAgbAccepted(boolean agbAccepted)
	{
		this.agbAccepted = agbAccepted;
	}

	public String getExternalUserId()
	{
		return this.externalUserId;
	}

	public void setImageId(Long imageId)
	{
		this.imageId = imageId;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setDataPrivacyAccepted(boolean dataPrivacyAccepted)
	{
		this.dataPrivacyAccepted = dataPrivacyAccepted;
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public void setImageTstamp(Long imageTstamp)
	{
		this.imageTstamp = imageTstamp;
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

	public void setAgbAcceptedTstamp(String agbAcceptedTstamp)
	{
		this.agbAcceptedTstamp = agbAcceptedTstamp;
	}

	public Gender getGender()
	{
		return this.gender;
	}

	public void setDataPrivacyAcceptedTstamp(String dataPrivacyAcceptedTstamp)
	{
		this.dataPrivacyAcceptedTstamp = dataPrivacyAcceptedTstamp;
	}

	public NotificationFrequency getNotificationFrequency()
	{
		return this.notificationFrequency;
	}

	public BirthYear getBirthDate()
	{
		return this.birthDate;
	}

	public Long getImageId()
	{
		return this.imageId;
	}
	
	// Returns list of Car objects. If cars were not yet set, get them from CarService
	// and store them in object so that service is not called repeatedly.
	public List getCars()
	{
		if (this.cars == null)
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
			if (this.cars == null)
			{
				this.cars = new ArrayList(0);
				this.defaultCar = null;
			}
		}
		return this.cars;
	}
	
	public Car getDefaultCar()
	{
		return this.defaultCar;
	}

	public Drawable getPhoto()
	{
		// photoDrawable is shared with getPhotoHighRes: whichever is called first loads and caches
		// the image, and the other then returns that same drawable. Nothing is loaded when imageId
		// is null or not positive.
		if (photoDrawable == null && imageId != null && imageId > 0)
		{
			photoDrawable = ImageCache.getInstance().getDrawable(imageId, imageTstamp, false);
		}
		return photoDrawable;
	}

	public Drawable getPhotoHighRes()
	{
		if (photoDrawable == null && imageId != null && imageId > 0)
		{
			photoDrawable = ImageCache.getInstance().getDrawable(imageId, imageTstamp, true);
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
		return this.agbAccepted;
	}

	public String getAgbAcceptedTstamp()
	{
		return this.agbAcceptedTstamp;
	}

	public boolean isDataPrivacyAccepted()
	{
		return this.dataPrivacyAccepted;
	}

	public String getDataPrivacyAcceptedTstamp()
	{
		return this.dataPrivacyAcceptedTstamp;
	}
}
