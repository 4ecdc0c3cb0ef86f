package RalriTia;

// An explode group of a pie: sectors startSector to endSector (wrapping past the last) moved out
// by distance pixels (-1 = a quarter of the radius; startSector = endSector = -1 explodes every
// sector by itself).
class ExplodeGroup
{
    int startSector;
    int endSector;
    int distance;

    ExplodeGroup(int startSector, int endSector, int distance)
    {
        this.startSector = startSector;
        this.endSector = endSector;
        this.distance = distance;
    }
}
