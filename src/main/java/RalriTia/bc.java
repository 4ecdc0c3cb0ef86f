package RalriTia;

// An explode group of a pie: sectors a to b (wrapping past the last) moved out by c pixels
// (-1 = a quarter of the radius; a = b = -1 explodes every sector by itself).
class bc
{
    int a;
    int b;
    int c;

    bc(int a, int b, int c)
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
