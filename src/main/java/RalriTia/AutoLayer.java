package RalriTia;

//
// A LabelBox whose truncate width falls back to its given width
//
class AutoLayer extends LabelBox
{
	//
	// Constructor
	//
	AutoLayer(DrawArea d)
	{
		super(d);
	}

	//
	// The widest width
	//
	@Override
	int getTruncateWidth()
	{
		// Follow the defaults chain while the truncate width is inherited
		LabelBox m = this;
		// -2147483647 means the width is inherited, so the defaults chain is followed until a
		// layer sets its own value.
		while (m.truncateWidth == -2147483647)
		{
			m = m.defaults();
		}

		// Use the truncate width if it is explicitly defined
		if ((m != m.defaults()) && (m.truncateWidth > 0))
			return m.truncateWidth;

		// Otherwise use the given width, if any
		int W = getGivenWidth();
		if (W > 0)
			return W;

		// No truncate width - we will just set it to any too large number.
		return Integer.MAX_VALUE;
	}
}
