package RalriTia;

//
// A label in the axis
//
class Label
{
	private double value;		// Value of the label
	private String text;		// Label text
	private int flags;			// Various label flags
	private int index;			// Label index
	private LabelBox layer;// The layer for drawing the text box

	//
	// Constructor
	//
	Label(double value1, int flags1)
	{
		// handle the sentinal
		if (value1 == -1.7E308)
		{
			// -1.7E308 is stored as Chart.NoValue with flag 1 set, so both sentinels end up with one
			// stored value.
			value1 = Chart.NoValue;
			flags1 |= 1;
		}

		// make the change
		value = value1;
		text = null;
		index = 0;
		flags = flags1;
		layer = null;
	}

	//
	// Whether the label has specifed flag(s)
	//
	final boolean hasFlag(int mask)
	{
		return (flags & mask) != 0;
	}

	//
	// Label text
	//
	final String getText()
	{
		return text;
	}

	final void setText(String t)
	{
		if (MathUtil.isNullOrEmpty(t))
			flags |= 2;
		else
		{
			//
			// Determine the label type and truncate the prefix
			//
			char ch = t.charAt(0);
			// A '-' or '~' prefix sets a flag (1 or 2) and is removed; a second '~' also sets flag
			// 4, and "\-" or "\~" escapes the prefix to give literal text.
			if ((ch == '-') || (ch == '~'))
			{
				flags |= (ch == '-') ? 1 : 2;
				if (t.length() <= 1)
					t = null;
				else
				{
					ch = t.charAt(1);
					if (ch == '~')
					{
						flags |= 4;
						t = t.substring(2);
					}
					else if ((ch != '\\') || (t.length() <= 2) || (t.charAt(2) != '~'))
						t = t.substring(1);
					else
						t = t.substring(2);
				}
			}
			else if ((ch == '\\') && (t.length() > 1))
			{
				ch = t.charAt(1);
				if ((ch == '-') || (ch == '~'))
					t = t.substring(1);
			}
		}

		//
		// Mark the text as assigned and store null for empty text
		//
		flags |= 0x10;
		t = MathUtil.isNullOrEmpty(t) ? null : t;
		text = t;
	}

	//
	// Value
	//
	final double getValue()
	{
		return value;
	}

	//
	// Label flags
	//
	final int getFlags()
	{
		return flags;
	}

	final void addFlags(int mask)
	{
		flags |= mask;
	}

	//
	// Label index
	//
	final int getIndex()
	{
		return index;
	}

	final void setIndex(int d)
	{
		index = d;
	}

	//
	// Label layer
	//
	final void setLayer(LabelBox m)
	{
		layer = m;
	}

	final LabelBox getLayer()
	{
		return layer;
	}

	//
	// Make a duplication of this label object (the layer is not copied)
	//
	final Label copy()
	{
		Label a = new Label(value, flags);
		a.text = text;
		a.index = index;
		return a;
	}
}
