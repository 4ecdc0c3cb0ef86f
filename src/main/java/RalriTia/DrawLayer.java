package RalriTia;

import java.util.ArrayList;

//
// A small 3D scene (the pyramid's): vertices, edges and flat or smooth faces. applyTransform
// turns the model into view space (x right, y up, z toward the viewer), centred on the origin;
// the viewport maps view x and y to the screen, and each face draws itself lit or shaded.
//
class DrawLayer
{
    // A point, normal or direction; ThreeDScatterChart's points extend it.
    public static class Vector3
    {
        double x, y, z;

        Vector3(double x, double y, double z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        // Scales this vector to length 1 (a zero vector stays zero) and returns it.
        Vector3 normalize()
        {
            // dot(this) is the squared length; the n > 0 test stops a zero vector from becoming
            // NaN.
            double n = Math.sqrt(dot(this));
            if (n > 0)
            {
                x /= n;
                y /= n;
                z /= n;
            }
            return this;
        }

        double dot(Vector3 v)
        {
            return dotComponents(v.x, v.y, v.z);
        }

        double dotComponents(double x, double y, double z)
        {
            return this.x * x + this.y * y + this.z * z;
        }

        // The cross product this x v, as a new vector
        Vector3 cross(Vector3 v)
        {
            return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
        }
    }

    // An edge between two vertices, shared by up to two faces (face1, face2). Flag bit 1 marks
    // the outer edges the labels anchor on. A Chart.Transparent colour leaves it out of outlines.
    static class Edge
    {
        Vector3 start, end;
        int color;
        int flags;
        Drawable face1, face2;

        Edge(Vector3 start, Vector3 end, int color)
        {
            this.start = start;
            this.end = end;
            this.color = color;
        }

        // The vertex this edge shares with e (this edge's end when they share none)
        Vector3 commonVertex(Edge e)
        {
            // Corners are compared by identity, so faces that meet must share the same Vector3
            // objects. Equal coordinates in separate objects do not count as a shared corner.
            return ((start == e.start) || (start == e.end)) ? start : end;
        }

        // An edge inside a smooth surface: between two smooth faces of one group that both face
        // the viewer or both face away. Outlines leave it out.
        boolean isSmoothInside()
        {
            // A null face2 marks an edge that only one face uses. Such an edge is never
            // smooth-inside.
            return (face2 != null) && (face1.normals != null) && (face2.normals != null) &&
                (face1.groupId == face2.groupId) && (face1.drawsInMainLayer() == face2.drawsInMainLayer());
        }
    }

    // A linear gradient across a face: levels (position 0..256, brightness in 1/1024) from the
    // screen point of start to that of end.
    static class GradientFill
    {
        Vector3 start, end;
        int[] levels;

        GradientFill(Vector3 start, Vector3 end, int[] levels)
        {
            this.start = start;
            this.end = end;
            this.levels = levels;
        }
    }

    //
    // Rotations and scale, chained: each call acts on a point before the earlier ones, so
    // rotateZ(a).rotateY(b).scale(...) scales first. rotateX turns about the vertical (y) axis,
    // moving z toward x; rotateY turns about the x axis, moving z toward y; rotateZ turns in the
    // screen plane, moving x toward y. Angles in radians.
    //
    static class Transform3D
    {
        /**
         * Row-major 3x3, starting as the identity.
         */
        double[] m = {1, 0, 0, 0, 1, 0, 0, 0, 1};

        private Transform3D multiply(double... r)
        {
            // m is overwritten while the old values are still read, so they are copied first. m
            // becomes m times r, which makes r act on a point before everything chained earlier.
            double[] a = m.clone();
            for (int i = 0; i < 3; ++i)
                for (int j = 0; j < 3; ++j)
                    m[i * 3 + j] = a[i * 3] * r[j] + a[i * 3 + 1] * r[3 + j] + a[i * 3 + 2] * r[6 + j];
            return this;
        }

        // Turns about the vertical (y) axis: x toward z
        Transform3D rotateX(double a)
        {
            double c = Math.cos(a), s = Math.sin(a);
            return multiply(c, 0, s, 0, 1, 0, -s, 0, c);
        }

        // Tilts about the horizontal (x) axis: y toward z
        Transform3D rotateY(double a)
        {
            double c = Math.cos(a), s = Math.sin(a);
            return multiply(1, 0, 0, 0, c, s, 0, -s, c);
        }

        Transform3D rotateZ(double a)
        {
            double c = Math.cos(a), s = Math.sin(a);
            return multiply(c, -s, 0, s, c, 0, 0, 0, 1);
        }

        Transform3D scale(double sx, double sy, double sz)
        {
            return multiply(sx, 0, 0, 0, sy, 0, 0, 0, sz);
        }

        // Sets v to the matrix a times v
        static void apply(double[] a, Vector3 v)
        {
            // The old components are saved so each row reads the unchanged x, y and z.
            double x = v.x, y = v.y, z = v.z;
            v.x = a[0] * x + a[1] * y + a[2] * z;
            v.y = a[3] * x + a[4] * y + a[5] * z;
            v.z = a[6] * x + a[7] * y + a[8] * z;
        }
    }

    //
    // A face: a closed loop of edges (corner i is the vertex edges i-1 and i share), its colour
    // and either lighting or a gradient. A smooth face has a normal at each corner.
    //
    static class Drawable
    {
        Edge[] edges;
        Vector3[] normals;
        int color;
        int flags;
        int groupId;
        private GradientFill gradient;
        // The light has strength one half, so an ambient of 2 alone gives the face's own colour.
        private double ambient = 2, diffuse, specular, shininess;
        private DrawLayer scene;

        Drawable(DrawLayer scene, Edge[] edges, Vector3[] normals, int color)
        {
            this.scene = scene;
            // Each edge records at most two faces. A third face using the same edge overwrites
            // face2.
            this.edges = edges.clone();
            this.normals = (normals == null) ? null : normals.clone();
            this.color = color;
            for (Edge e : this.edges)
                if (e.face1 == null)
                    e.face1 = this;
                else
                    e.face2 = this;
        }

        void setLighting(double ambient, double diffuse, double specular, double shininess)
        {
            this.ambient = ambient;
            this.diffuse = diffuse;
            this.specular = specular;
            this.shininess = shininess;
            gradient = null;
        }

        void setGradient(GradientFill g)
        {
            gradient = g;
        }

        Vector3[] corners()
        {
            Vector3[] ret = new Vector3[edges.length];
            for (int i = 0; i < ret.length; ++i)
                ret[i] = edges[i].commonVertex(edges[(i + ret.length - 1) % ret.length]);
            return ret;
        }

        // The unit normal (right-handed to the corner order), or the scene's base normal when
        // the face has no area
        Vector3 getNormal()
        {
            Vector3[] p = corners();
            Vector3 n = new Vector3(0, 0, 0);
            for (int i = 0; i < p.length; ++i)
            {
                Vector3 a = p[i], b = p[(i + 1) % p.length];
                // These are twice the projected areas onto the axis planes. For the square
                // (0,0),(1,0),(1,1),(0,1) in z = 0, n.z sums to 2, so the face points toward the
                // viewer.
                n.x += (a.y - b.y) * (a.z + b.z);
                n.y += (a.z - b.z) * (a.x + b.x);
                n.z += (a.x - b.x) * (a.y + b.y);
            }
            // A face without area gives n = 0. With no base normal set, the zero vector is
            // returned, because normalize leaves it zero.
            return ((n.dot(n) == 0) && (scene.baseNormal != null)) ? scene.baseNormal : n.normalize();
        }

        // Front faces are drawn in the main pass, the others in the back pass before it.
        boolean drawsInMainLayer()
        {
            // View z points toward the viewer. A zero normal therefore draws in the back pass.
            return getNormal().z > 0;
        }

        boolean drawsInLabelLayer()
        {
            return !drawsInMainLayer();
        }

        // The brightness (1 = own colour) of a point with normal n
        private double brightness(Vector3 n)
        {
            // Example: with ambient 2, diffuse 1 and the light straight on, the result is (2 + 1)
            // / 2 = 1.5.
            double ret = ambient + diffuse * Math.max(0, n.dot(scene.light));
            if (specular > 0)
                ret += specular * Math.pow(Math.max(0, n.dot(scene.highlight)), shininess);
            return ret / 2;
        }

        void draw(DrawLayer s, DrawArea d)
        {
            Vector3[] p = corners();
            double[] x = new double[p.length], y = new double[p.length];
            for (int i = 0; i < p.length; ++i)
            {
                x[i] = s.toScreenX(p[i].x);
                y[i] = s.toScreenY(p[i].y);
            }
            int c;
            if (gradient != null)
                c = d.gradientColor(gradient.levels, color, (int)s.toScreenX(gradient.start.x),
                    (int)s.toScreenY(gradient.start.y), (int)s.toScreenX(gradient.end.x), (int)s.toScreenY(gradient.end.y));
            else if (normals != null)
                c = d.gradientColor(new int[] {0, (int)(1024 * brightness(normals[0])), 256,
                    (int)(1024 * brightness(normals[1]))}, color, (int)x[0], (int)y[0], (int)x[1], (int)y[1]);
            else
                c = d.adjustBrightness(color, brightness(getNormal()));
            // This fills the face only. Edges are drawn through addOutline.
            d.polygon(x, y, Chart.Transparent, c);
        }

        // Adds the drawn edges to the joiner, in screen coordinates.
        void addOutline(PolylineJoiner joiner, DrawLayer s)
        {
            for (Edge e : edges)
                if ((e.color != Chart.Transparent) && !e.isSmoothInside())
                    joiner.addSegment(s.toScreenX(e.start.x), s.toScreenY(e.start.y), s.toScreenX(e.end.x),
                        s.toScreenY(e.end.y));
        }
    }

    /**
     * Each list is changed in place by applyTransform, which acts on the same objects the faces
     * and edges hold.
     */
    private ArrayList<Vector3> vertices = new ArrayList<>();
    private ArrayList<Vector3> normals = new ArrayList<>();
    private ArrayList<Vector3> directions = new ArrayList<>();
    private Vector3 baseNormal;
    private Transform3D transform = new Transform3D();
    // The distance of the eye from the origin, 0 for a parallel view
    private double perspective;
    private double scaleX = 1, scaleY = 1, originX, originY;
    /**
     * Both point straight at the viewer by default.
     */
    private Vector3 light = new Vector3(0, 0, 1), highlight = new Vector3(0, 0, 1);

    // A model point: moved, turned and scaled by applyTransform
    Vector3 addVertex(double x, double y, double z)
    {
        Vector3 ret = new Vector3(x, y, z);
        vertices.add(ret);
        return ret;
    }

    // A model normal: turned by applyTransform and kept at unit length
    Vector3 addNormal(double x, double y, double z)
    {
        Vector3 ret = new Vector3(x, y, z);
        normals.add(ret);
        return ret;
    }

    // A model direction (an offset): turned and scaled by applyTransform, not moved
    Vector3 addDirection(double x, double y, double z)
    {
        Vector3 ret = new Vector3(x, y, z);
        directions.add(ret);
        return ret;
    }

    Edge addEdge(Vector3 start, Vector3 end, int color)
    {
        return new Edge(start, end, color);
    }

    // A flat face of the edges (the array is copied)
    Drawable addFace(Edge[] edges, int color)
    {
        return new Drawable(this, edges, null, color);
    }

    // A face with a normal at each corner (null: a flat face)
    Drawable addSmoothFace(Edge[] edges, Vector3[] cornerNormals, int color)
    {
        return new Drawable(this, edges, cornerNormals, color);
    }

    // The normal of faces without area
    void setBaseNormal(double x, double y, double z)
    {
        // The normal goes into the normals list, so applyTransform turns it too. It must be set
        // before that call to end up in view space.
        baseNormal = addNormal(x, y, z).normalize();
    }

    void setTransform(Transform3D t)
    {
        transform = t;
    }

    void setPerspective(double distance)
    {
        perspective = distance;
    }

    // Screen x = x * scaleX + originX, screen y = y * scaleY + originY
    void setViewport(double scaleX, double scaleY, double originX, double originY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.originX = originX;
        this.originY = originY;
    }

    //
    // Turns the model into view space: vertices are centred on the middle of their bounds, then
    // transformed (and put in perspective); directions are transformed; normals are turned by
    // the cofactor matrix (right under scaling) and kept at unit length.
    //
    void applyTransform()
    {
        // The bounds are seeded at ±1e308 so the first vertex replaces them.
        double[] lo = {1e308, 1e308, 1e308}, hi = {-1e308, -1e308, -1e308};
        for (Vector3 v : vertices)
        {
            double[] c = {v.x, v.y, v.z};
            for (int i = 0; i < 3; ++i)
            {
                lo[i] = Math.min(lo[i], c[i]);
                hi[i] = Math.max(hi[i], c[i]);
            }
        }
        double[] m = transform.m;
        for (Vector3 v : vertices)
        {
            // Example: x from 2 to 6 shifts by 4, giving -2 to 2. Vertices change in place, so a
            // second applyTransform centres and transforms them again.
            v.x -= (lo[0] + hi[0]) / 2;
            v.y -= (lo[1] + hi[1]) / 2;
            v.z -= (lo[2] + hi[2]) / 2;
            Transform3D.apply(m, v);
            if (perspective > 0)
            {
                // The eye sits at z = perspective. For distance 10 and z = 2, f = 10 / 8 = 1.25.
                // The 1e-6 floor keeps points at or behind the eye from dividing by zero or
                // flipping sign. z itself is left unprojected.
                double f = perspective / Math.max(1e-6, perspective - v.z);
                v.x *= f;
                v.y *= f;
            }
        }
        for (Vector3 v : directions)
            Transform3D.apply(m, v);
        double[] cof = new double[9];
        for (int i = 0; i < 3; ++i)
            for (int j = 0; j < 3; ++j)
                cof[i * 3 + j] = m[(i + 1) % 3 * 3 + (j + 1) % 3] * m[(i + 2) % 3 * 3 + (j + 2) % 3] -
                    m[(i + 1) % 3 * 3 + (j + 2) % 3] * m[(i + 2) % 3 * 3 + (j + 1) % 3];
        for (Vector3 v : normals)
            Transform3D.apply(cof, v);
        for (Vector3 v : normals)
            v.normalize();
    }

    double toScreenX(double x)
    {
        return x * scaleX + originX;
    }

    double toScreenY(double y)
    {
        return y * scaleY + originY;
    }

    // The direction (view space) the diffuse light comes from
    void setLightDirection(double x, double y, double z)
    {
        // Stored at unit length so that, with unit normals, the dot product in brightness is a
        // cosine.
        light = new Vector3(x, y, z).normalize();
    }

    // The direction (view space) of the specular highlight
    void setHighlightDirection(double x, double y, double z)
    {
        highlight = new Vector3(x, y, z).normalize();
    }

    //
    // The outline of the faces as the viewer sees them: the edges of their front faces that no
    // other of those faces has, as one loop (each edge shares a vertex with the one before).
    //
    ArrayList getOutline(ArrayList faces)
    {
        // Each front face toggles its edges. An edge of two front faces is added and then removed,
        // which leaves the border edges. ArrayList.remove uses equals, which Edge leaves as
        // identity.
        ArrayList<Edge> free = new ArrayList<>();
        for (Object o : faces)
            if (((Drawable)o).drawsInMainLayer())
                for (Edge e : ((Drawable)o).edges)
                    if (!free.remove(e))
                        free.add(e);
        ArrayList<Edge> ret = new ArrayList<>();
        Vector3 end = null;
        while (!free.isEmpty())
        {
            // The first step takes any free edge. Later steps take an edge touching the current
            // end.
            Edge next = (end == null) ? free.get(0) : null;
            for (int i = 0; (next == null) && (i < free.size()); ++i)
                if ((free.get(i).start == end) || (free.get(i).end == end))
                    next = free.get(i);
            // When no edge continues the chain, the loop stops, and the remaining edges are not
            // returned.
            if (next == null)
                break;
            free.remove(next);
            // end moves to the far vertex of next. For the first edge that is next.end.
            end = (next.start == end) ? next.end : (end == null) ? next.end : next.start;
            ret.add(next);
            // The loop is closed once it returns to the first edge's start.
            if (end == ret.get(0).start)
                break;
        }
        return ret;
    }
}
