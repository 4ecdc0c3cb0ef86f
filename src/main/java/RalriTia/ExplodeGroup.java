package RalriTia;

// An explode group of a pie: sectors a to b (wrapping past the last) moved out by c pixels
// (-1 = a quarter of the radius; a = b = -1 explodes every sector by itself).
class ExplodeGroup
{
    int a;
    int b;
    int c;

    ExplodeGroup(int a, int b, int c)
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
