package RalriTia;

/// <summary>
/// LabelProvider is an abstract class for providing text labels based on index numbers. 
/// </summary>
abstract class LabelProvider
{
    /// <summary>
    /// Formats/obtains the label text based on the given index numbers.
    /// </summary>
    /// <param name="originalLabel">The label text.</param>
    /// <param name="index">The index number.</param>
    /// <returns>The result label text of the formatter.</returns>
    abstract String formatText(String originalLabel, int index);
}
