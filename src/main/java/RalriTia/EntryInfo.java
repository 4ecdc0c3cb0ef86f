package RalriTia;

/// <summary>
/// The information about a legend entry.
/// </summary>
class EntryInfo
{
    /// <summary>
    /// True if the legend entry's key has a line.
    /// </summary>
    boolean hasLine;

    /// <summary>
    /// True if the legend entry's key has a transparent color.
    /// </summary>
    boolean hasTransparentColor;

    /// <summary>
    /// The width of the legend entry's symbol.
    /// </summary>
    int width;

    /// <summary>
    /// The height of the legend entry's symbol.
    /// </summary>
    int height;
};
