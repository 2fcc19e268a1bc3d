package airborne;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * This class is a game image wrapper.
 */

class ImageResource
{
	/** The wrapped image */
	public Image image;

	/** Image width */
	int width;

	/** Image height */
	int height;

	/**
	 * Initializes the fields.
	 */
	ImageResource()
	{
		image = null;
		width = height = 0;
	}

	/**
	 * Loads the image
	 * 
	 * @param name
	 *            image path
	 */
	ImageResource(String name)
	{
		image = null;
		width = 0;
		height = 0;
		load(name);
	}

	/**
	 * Creates immutable images from data contained in the specified path of the
	 * file.
	 * 
	 * @param path
	 *            path of the file.
	 * @return 0 on success, -1 if the image could not be read
	 */
	public int load(String path)
	{
		try
		{
			// createImage throws IOException when the resource cannot be read, so width and height
			// are only set after a good load.
			image = Image.createImage(path);
			width = image.getWidth();
			height = image.getHeight();
			return 0;
		}
		catch (IOException e)
		{
			// On failure the fields keep their old values; after the path constructor that means
			// null and 0.
			return -1;
		}
	}

	/**
	 * Drops the reference to the image and clears its size.
	 */
	public void unload()
	{
		image = null;
		height = 0;
		width = 0;
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}
}
