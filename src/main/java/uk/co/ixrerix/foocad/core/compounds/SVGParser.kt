package uk.co.ixrerix.foocad.core.compounds

import java.io.File
import java.io.FileInputStream
import java.io.PrintStream

import javax.xml.parsers.SAXParserFactory

import kotlin.math.absoluteValue

import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

import uk.co.ixrerix.foocad.core.Quality
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.primitives.Circle
import uk.co.ixrerix.foocad.core.primitives.Polygon
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.Matrix2d
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.niceString

/**
 * A very primitive SVG parser.
 * There is no support for CSS, fonts, styling (except a fill within the `style` attribute).
 * Does NOT support units other than user coordinates.
 * Does NOT support animation.
 * Does NOT support links.
 * Does NOT support gradient.
 * Does support SOME transforms.
 *
 * If the SVG document has a height (using the `height` attribute with no units), it will be used when applying the
 * transformation, however it is best to use user coordinates, and have a `viewbox` attribute.
 *
 * Warnings (cheekily sent to System.err) will be raised during parsing if the input contains attributes or SVG features
 * that aren't supported.
 */
class SVGParser {

    /**
     * Set to null to disable warning messages.
     */
    var warningWriter : PrintStream? = System.err

    var scale : Vector2 = Vector2.UNIT

    fun disableWarnings() {
        warningWriter = null
    }

    /**
     * The scale component is part of the initial transform applied to the SVG content.
     */
    fun scale(scale: Double) {
        // Uniform scale, the same on both axes.
        this.scale = Vector2(scale, scale)
    }


    /**
     * Parse an SVG file (which must NOT be gzipped).
     */
    fun parseFile(filename: String) = parse(Quality.relativeFile(filename))

    /**
     * Parse an SVG file (which must NOT be gzipped).
     */
    fun parse(file: File) = FileInputStream(file).use { parse(InputSource(it)) }

    private fun warn(message: String) {
        warningWriter?.println(message)
    }

    /**
     * Parse an SVG document.
     */
    fun parse(data: InputSource): SVGDocument {
        // [scale] is read here, so changing it only affects later parses.
        val handler = SVGHandler(scale)
        val factory = SAXParserFactory.newInstance()
        // Never resolve external entities, nor fetch external DTDs.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        val parser = factory.newSAXParser()
        val xmlReader = parser.xmlReader
        xmlReader.contentHandler = handler
        xmlReader.parse(data)

        // Snippets exist only for named paths, and for polygons or polylines, whose ids may be
        // generated.
        return SVGDocument(handler.shapes, handler.snippets)
    }

    /**
     * Parse for a `path` element's `d` attribute.
     * Of use if you did NOT hand draw the shape in INKSCAPE or similar, but instead used code to generate it.
     */
    fun parseSVGPath(path: String): Polygon = SVGHandler(scale).parsePath(path).first

    inner class SVGHandler(
        scale: Vector2
    ) : DefaultHandler() {

        val shapes = mutableMapOf<String, Shape2d>()

        val snippets = mutableMapOf<String, String>()

        /**
         * viewOffset and viewSize are only replaced when a `viewBox` parses. Otherwise these
         * defaults stay.
         */
        var viewOffset = Vector2.UNIT

        var viewSize = Vector2(210.0, 297.0)

        /**
         * Starting value for generated ids. It only grows when a candidate id is already taken.
         */
        var nextID = 1000

        private val transformStack = mutableListOf<Matrix2d>()

        /**
         * Elements which may have a `transform` attribute.
         */
        private val haveTransform = listOf(
            "g",
            "path",
            "rect",
            "circle",
            "ellipse",
            "polygon",
            "polyline"
        )

        private val groups = mutableListOf<GroupInfo>()


        init {
            // This is the bottom of the stack. The y flip from the `svg` element and all element
            // transforms compose onto it.
            transformStack.add(Matrix2d.scale(scale))
        }

        private fun transform(x: Double, y: Double): Vector2 = transform(Vector2(x, y))

        /**
         * Transform a 2d point from the SVG's coordinate system to the FooCad one by applying the top of the [transformStack].
         */
        private fun transform(point: Vector2): Vector2 =
            transformStack.lastOrNull()?.let { it * point } ?: point

        private fun transformSize(x: Double, y: Double): Vector2 = transformSize(Vector2(x, y))

        /**
         * Transform a 2d size from the SVG's coordinate system to the FooCad one by applying the top of the [transformStack].
         */
        private fun transformSize(size: Vector2): Vector2 =
            transformStack.lastOrNull()?.let {
                // Subtracting the image of the origin cancels the translation part, so only scale,
                // rotation and skew act on a size. For example, with translate(5,0) and then scale
                // 2, the size (1,0) gives (7,0) - (5,0) = (2,0).
                it * size - it * Vector2.ZERO
            } ?: size


        private fun Attributes.getStringAttribute(localName: String): String? {
            for (index in 0 until this.length) {
                // Compares local names only, so a namespace prefix is ignored and the first match
                // wins.
                if (this.getLocalName(index) == localName) {
                    return this.getValue(index)
                }
            }
            return null
        }

        private fun Attributes.getDoubleAttribute(localName: String, default: Double): Double =
            try {
                // Missing or unparsable values, such as "10px", fall back to the default.
                getStringAttribute(localName)?.toDouble() ?: default
            } catch (e: Exception) {
                default
            }

        private fun Attributes.getDoubleAttribute(localName: String) =
            try {
                // Missing or unparsable values give null.
                getStringAttribute(localName)?.toDouble()
            } catch (e: Exception) {
                null
            }

        /**
         * The color of the fill within the `style` attribute, or null if there is none (or it cannot be parsed).
         */
        fun color(attributes: Attributes): Color? {
            try {
                val style = attributes.getStringAttribute("style") ?: return null
                // A ';' is appended so that a final declaration without one still matches. For
                // example, "fill:#ff0000" gives "#ff0000".
                val fill = Regex("fill:(.*?);").find("$style;")?.groupValues?.get(1) ?: return null
                return Color.valueOf(fill)
            } catch (e: Exception) {
                // An unparsable color is treated as no color.
            }
            return null
        }

        /**
         * If the `path`,`rect`, `ellipse`, `circle`, `polygon` or
         * `polyline` element has a fill in its style, then the shape will get a matching color.
         */
        fun colorShape(shape: Shape2d, attributes: Attributes): Shape2d {
            val c = color(attributes)
            return if (c == null) shape else shape.color(c)
        }

        override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
            // Every element in haveTransform pushes exactly one matrix, even without a `transform`
            // attribute, because parseTransform then returns the current top. endElement relies on
            // this when it pops.
            if (qName in haveTransform) {
                val transform = parseTransform(attributes.getStringAttribute("transform"))
                transformStack.add(transform)
            }
            when (qName) {
                "svg" -> parseSVG(attributes)
                "g" -> startGroup(attributes)
                "rect" -> parseRect(attributes)
                "path" -> parsePath(attributes)
                "circle" -> parseCircle(attributes)
                "ellipse" -> parseEllipse(attributes)
                "polygon" -> parsePolyline(attributes, false)
                "polyline" -> parsePolyline(attributes, true)
            }
        }

        override fun endElement(uri: String, localName: String, qName: String) {
            if (qName in haveTransform) {
                // Pops the matrix pushed in startElement for the same element name.
                transformStack.removeAt(transformStack.size - 1)
            }
            if (qName == "g") {
                endGroup()
            }
        }


        /**
         * Parse the `transform` attribute of various XML elements into a [Matrix2d].
         * The transform is based on (and combines onto) the top of the [transformStack].
         */
        fun parseTransform(transStr: String?): Matrix2d {

            // Starting from the current top makes nested transforms compose with their parents.
            // Each listed function is multiplied on the right, in the order written.
            var result = transformStack.lastOrNull() ?: Matrix2d.identity


            if (transStr == null) {
                return result
            }

            // This regular expression matches on SVG transform functions, whose arguments are space or comma
            // separated.

            val re = Regex("""([a-z]+)\s*\((.*?)\)""")

            for (match in re.findAll(transStr.trim().lowercase())) {
                val name = match.groupValues[1]
                val args = try {
                    // Arguments are split on runs of spaces and commas. One non-number skips the
                    // whole function with a warning, and so does an empty argument list.
                    match.groupValues[2].trim().split(Regex("[\\s,]+")).map { it.toDouble() }
                } catch (e: Exception) {
                    warn("Badly formed transform : $transStr")
                    continue
                }
                if (name == "translate" && args.size == 1) {
                    result *= Matrix2d.translate(args[0], 0.0)
                } else if (name == "translate" && args.size == 2) {
                    result *= Matrix2d.translate(args[0], args[1])
                } else if (name == "scale" && args.size == 1) {
                    result *= Matrix2d.scale(args[0], args[0])
                } else if (name == "scale" && args.size == 2) {
                    result *= Matrix2d.scale(args[0], args[1])
                } else if (name == "rotate" && args.size == 1) {
                    // SVG angles are in degrees.
                    result *= Matrix2d.rotate(Math.toRadians(args[0]))
                } else if (name == "rotate" && args.size == 3) {
                    // Rotation about a point
                    result *=
                        Matrix2d.translate(args[1], args[2]) *
                                Matrix2d.rotate(Math.toRadians(args[0])) *
                                Matrix2d.translate(-args[1], -args[2])

                } else if (name == "matrix" && args.size == 6) {
                    // SVG lists matrix(a b c d e f) column by column, so it is laid out here as
                    // rows "a c e" and "b d f".
                    result *= Matrix2d(
                        // Note, SVG matrices are 3x3, yet we treat the bottom (omitted) row as 0 0 1
                        args[0], args[2], args[4],
                        args[1], args[3], args[5]
                    )
                } else {
                    warn("Unknown transform : $name ${args.joinToString(",")}")
                }
            }
            return result
        }


        /**
         * Update the [transformStack], based upon the `viewBox` attribute or the `height` attribute.
         */
        fun parseSVG(attributes: Attributes) {

            val viewBoxStr = attributes.getStringAttribute("viewBox")

            if (viewBoxStr != null) {
                // Fewer than four numbers throw, which is caught below, and then no matrix is pushed.
                val numbers = viewBoxStr.trim().split(Regex("[\\s,]+"))
                try {
                    val ox = numbers[0].toDouble()
                    val oy = numbers[1].toDouble()
                    val w = numbers[2].toDouble()
                    val h = numbers[3].toDouble()

                    viewOffset = Vector2(ox, oy)
                    viewSize = Vector2(w, h)

                    // Flips y and moves the viewBox into the origin. For viewBox "10 20 100 50",
                    // the SVG top-left (10,20) maps to (0,50) and the bottom-left (10,70) maps to
                    // (0,0).
                    val m =
                        Matrix2d.translate(-viewOffset.x, viewOffset.y + viewSize.y) *
                                Matrix2d.scale(1.0, -1.0)

                    val base = transformStack.lastOrNull() ?: Matrix2d.identity
                    // Composed onto the existing top, so the initial [scale] still applies after
                    // the flip.
                    transformStack.add(base * m)
                } catch (e: Exception) {
                    warn("Failed to parse 'viewbox'")
                }

            } else {

                // Convert from SVG's top-left (0,0) to our default bottom-left (0,0).
                val height = attributes.getDoubleAttribute("height")
                val base = transformStack.lastOrNull() ?: Matrix2d.identity
                if (height != null) {
                    // Only a unitless `height` parses, because "100mm" gives null. Without a
                    // height, y is flipped about zero.
                    transformStack.add(base * Matrix2d.translate(0.0, height) * Matrix2d.scale(1.0, -1.0))
                } else {
                    transformStack.add(base * Matrix2d.scale(1.0, -1.0))
                }
            }
        }

        /**
         * When drawing shapes in the SVG, they don't always have `id` attributes, so sometimes we generate one.
         */
        fun generateId(): String {
            // Skips any id already stored, including ids that the document itself uses, such as
            // "g1000".
            var result = "g$nextID"
            while (shapes.containsKey(result)) {
                nextID++
                result = "g$nextID"
            }
            return result
        }


        inner class GroupInfo(
            val name: String?,
            val color: Color?,
            val shapes: MutableList<Shape2d>
        )

        /**
         * Start of a new `g` element.
         * If this group has an `id`, then all of the shapes in the group are collected into a [Union2d]. This is then
         * stored in [shapes].
         */
        private fun startGroup(attributes: Attributes) {
            /**
             * This list is shared with GroupInfo, and rememberShape fills it until the matching
             * endElement.
             */
            val shapes = mutableListOf<Shape2d>()
            groups.add(GroupInfo(attributes.getStringAttribute("id"), color(attributes), shapes))
        }

        private fun endGroup() {
            val groupInfo = groups.removeAt(groups.size - 1)
            // Only groups with an `id` become a stored Union2d. The group's own fill colors the
            // whole union. An unnamed group's shapes join the enclosing group's list.
            groupInfo.name?.let {
                val union = Union2d(groupInfo.shapes)
                val shape = groupInfo.color?.let {
                    union.color(it)
                } ?: union
                rememberShape(groupInfo.name, shape)
            } ?: groups.lastOrNull()?.shapes?.addAll(groupInfo.shapes)
        }

        /**
         * Every shape joins the innermost open group's list. Only named shapes go into [shapes],
         * and a repeated name replaces the earlier shape.
         */
        fun rememberShape(name: String?, shape: Shape2d) {
            if (groups.isNotEmpty()) {
                groups.last().shapes.add(shape)
            }
            name?.let {
                shapes[it] = shape
            }
        }

        /**
         * Negative corner radii give square corners, and radii are limited to half of the width/height.
         * A missing `ry` takes the value of `rx` (and vice versa).
         */
        fun parseRect(attributes: Attributes) {
            // A missing `ry` defaults to -1 and a missing `rx` defaults to `ry`. If both are
            // missing, both end up 0 and the corners are square.
            var ry = attributes.getDoubleAttribute("ry", -1.0)
            var rx = attributes.getDoubleAttribute("rx", ry)

            val x = attributes.getDoubleAttribute("x", 0.0)
            val y = attributes.getDoubleAttribute("y", 0.0)
            val width = attributes.getDoubleAttribute("width", 0.0)
            val height = attributes.getDoubleAttribute("height", 0.0)

            if (ry < 0) {
                ry = rx
            }
            if (rx < 0 || ry < 0) {
                rx = 0.0
                ry = 0.0
            }
            // Radii are clamped to half the width or height, so opposite corner arcs never
            // overlap.
            if (rx > width / 2) {
                rx = width / 2
            }
            if (ry > height / 2) {
                ry = height / 2
            }

            val id = attributes.getStringAttribute("id") ?: generateId()

            val polygon = if (rx == 0.0 || ry == 0.0) {
                PolygonBuilder().apply {
                    moveTo(transform(x, y))
                    lineTo(transform(x + width, y))
                    lineTo(transform(x + width, y + height))
                    lineTo(transform(x, y + height))
                }.build().ensurePathDirections()

            } else {
                // Radii go through transformSize so that scale and rotation affect the corner
                // arcs. The x axis's angle becomes the ellipse rotation.
                val rTI = transformSize(rx, 0.0)
                val rTJ = transformSize(0.0, ry)
                // angle() returns radians, but arcTo takes degrees here.
                val angle = Math.toDegrees(rTI.angle())
                // Note length() might slightly different for I and J, and will definitely be different
                // if there is a shape/axis skew (i.e. the drawing is overall, not square).
                val elRadius = Vector2(rTI.length(), rTJ.length())
                // A reflection (the y flip pushed by parseSVG is one) reverses winding, so the arc
                // sweep direction is inverted to keep the corners bulging outward.
                val positiveOrientation = !isReflection()

                PolygonBuilder().apply {
                    // Starts just after the corner at (x, y) and goes round the four sides, with
                    // an arc at each corner.
                    moveTo(transform(x + rx, y))
                    lineTo(transform(x + width - rx, y))
                    arcTo(transform(x + width, y + ry), elRadius, angle, false, positiveOrientation)
                    lineTo(transform(x + width, y + height - ry))
                    arcTo(
                        transform(x + width - rx, y + height),
                        elRadius,
                        angle,
                        false,
                        positiveOrientation
                    )
                    lineTo(transform(x + rx, y + height))
                    arcTo(transform(x, y + height - ry), elRadius, angle, false, positiveOrientation)
                    lineTo(transform(x, y + ry))
                    arcTo(transform(x + rx, y), elRadius, angle, false, positiveOrientation)
                }.build().ensurePathDirections()
            }

            rememberShape(id, colorShape(polygon, attributes))
        }

        /**
         * With an empty stack, this is treated as no reflection.
         */
        fun isReflection() = transformStack.lastOrNull()?.isReflection() ?: false

        fun parseCircle(attributes: Attributes) {
            val cx = attributes.getDoubleAttribute("cx", 0.0)
            val cy = attributes.getDoubleAttribute("cy", 0.0)
            // A missing, zero or negative radius draws nothing, and the circle gets no generated
            // id.
            val r = attributes.getDoubleAttribute("r", -1.0)

            if (r > 0) {
                val id = attributes.getStringAttribute("id")
                val xAxis = transformSize(r, 0.0)
                val yAxis = transformSize(0.0, r)
                // Note length() might slightly different for I and J, and will definitely be different
                // if there is a shape/axis skew (i.e. the drawing is overall, not square).
                val circle = Circle.ellipse(xAxis.length(), yAxis.length())
                val circleT = Math.toDegrees(xAxis.angle()).let {
                    if (it != 0.0) circle.rotate(it) else circle
                }
                val shape = transform(cx, cy).let { centre ->
                    if (centre != Vector2.ZERO) {
                        circleT.translate(centre)
                    } else {
                        circleT
                    }
                }

                rememberShape(id, colorShape(shape, attributes))
            }
        }

        /**
         * `polygon` and `polyline` are both built as polygons ([open] is not used).
         */
        fun parsePolyline(attributes: Attributes, open: Boolean) {

            // The id is chosen before the points are read. If `points` is missing, nothing is
            // stored and no id is used.
            val name = attributes.getStringAttribute("id") ?: generateId()

            val snippet = StringBuilder().apply {
                append("PolygonBuilder().apply{\n")
            }
            val polygonBuilder = PolygonBuilder()

            // Looked up by qualified name, unlike the other attributes, which are matched by local
            // name.
            val pointsStr = attributes.getValue("points") ?: return
            val points = parseDoubles(pointsStr)

            var first = true

            // Reads x,y pairs. A trailing odd number is ignored, and fewer than two numbers give
            // an empty polygon.
            for (i in 0 until points.size - 1 step 2) {
                val tPoint = transform(Vector2(points[i], points[i + 1]))
                if (first) {
                    first = false
                    snippet.append("    moveTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                    polygonBuilder.moveTo(tPoint.x, tPoint.y)
                } else {
                    snippet.append("    lineTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                    polygonBuilder.lineTo(tPoint.x, tPoint.y)
                }
            }
            val polygon = polygonBuilder.build().ensurePathDirections()

            snippet.append("}.build()")
            rememberShape(name, colorShape(polygon, attributes))

            // The snippet is Kotlin source using the transformed coordinates, keyed by the same
            // name as the shape.
            snippets[name] = snippet.toString()
        }

        /**
         * Parses a list of numbers, stopping at the first unexpected character.
         */
        private fun parseDoubles(str: String): List<Double> {
            val result = mutableListOf<Double>()
            var numberBuffer: StringBuilder? = null

            for (i in 0 until str.length) {
                val c = str[i]
                when {
                    c == '-' -> {
                        // Same hyphen rule as pathLexer: "10-5" gives 10 and -5, while "1e-5"
                        // stays one number.
                        if (numberBuffer == null || numberBuffer.last() == 'e') {
                            if (numberBuffer == null) {
                                numberBuffer = StringBuilder()
                            }
                            numberBuffer.append('-')
                        } else {
                            result.add(numberBuffer.toString().toDouble())
                            numberBuffer = StringBuilder().apply { append('-') }
                        }
                    }

                    c.isDigit() || c == '.' || c == 'e' -> {
                        if (numberBuffer == null) {
                            numberBuffer = StringBuilder()
                        }
                        numberBuffer.append(c)
                    }

                    c.isWhitespace() || c == ',' -> {
                        numberBuffer?.let {
                            result.add(it.toString().toDouble())
                        }
                        numberBuffer = null
                    }

                    else -> {
                        // Stops at the first unexpected character and drops the number being read,
                        // so "1 2x" gives only 1.
                        return result
                    }
                }
            }
            numberBuffer?.let {
                result.add(it.toString().toDouble())
            }

            return result
        }

        fun parseEllipse(attributes: Attributes) {
            val cx = attributes.getDoubleAttribute("cx", 0.0)
            val cy = attributes.getDoubleAttribute("cy", 0.0)
            // Both radii must be positive. Otherwise nothing is drawn, as in parseCircle.
            val rx = attributes.getDoubleAttribute("rx", -1.0)
            val ry = attributes.getDoubleAttribute("ry", -1.0)

            if (rx > 0 && ry > 0) {
                val id = attributes.getStringAttribute("id")
                val xAxis = transformSize(rx, 0.0)
                val yAxis = transformSize(0.0, ry)
                val circle = Circle.ellipse(xAxis.length(), yAxis.length())
                val circleT = Math.toDegrees(xAxis.angle()).let {
                    if (it != 0.0) circle.rotate(it) else circle
                }
                val shape =  transform(cx, cy).let { centre ->
                    if (centre != Vector2.ZERO) {
                        circleT.translate(centre)
                    } else {
                        circleT
                    }
                }

                rememberShape(id, colorShape(shape, attributes))
            }
        }

        /**
         * @see parseSVGPath
         */
        fun parsePath(attributes: Attributes) {
            val shapeStringAttribute = attributes.getStringAttribute("d") ?: return
            val id = attributes.getStringAttribute("id")

            val (shape, snippet) = parsePath(shapeStringAttribute)

            rememberShape(id, colorShape(shape, attributes))
            if (id != null) {
                // Unnamed paths still join their group, but they get no snippet.
                snippets[id] = snippet
            }
        }

        /**
         * @see parseSVGPath
         */
        fun parsePath(svgPath: String): Pair<Polygon, String> {
            val snippet = StringBuilder().apply {
                append("PolygonBuilder().apply{\n")
            }

            val pathData = pathLexer(svgPath)

            val polygonBuilder = PolygonBuilder()


            var prevPoint = Vector2.ZERO
            var firstPoint = prevPoint

            // prevPoint and firstPoint stay in untransformed SVG coordinates, so relative commands
            // are added before the transform is applied. Only the emitted points are transformed.
            for ((command, args) in pathData) {

                val isRelative = command.isLowerCase()
                var argIndex = 0

                fun readPoint(): Vector2 {
                    return if (isRelative) {
                        val diff = Vector2(args[argIndex], args[argIndex + 1])
                        prevPoint + diff
                    } else {
                        Vector2(args[argIndex], args[argIndex + 1])
                    }.also {
                        argIndex += 2
                    }
                }

                fun readSize() = Vector2(args[argIndex++], args[argIndex++])

                fun readDouble() = args[argIndex++]

                fun expectArgCount(n: Int, action: () -> Unit) {
                    // The action repeats while a full set of n arguments remains, so an implicitly
                    // repeated command such as "l 1 2 3 4" draws two lines. Leftover arguments
                    // only give a warning, and a command with no arguments draws nothing.
                    while (args.size - argIndex >= n) {
                        action()
                    }
                    if (argIndex != args.size) {
                        warn("Unexpected argument count for path command : $command (from $svgPath)")
                    }
                }

                when (command.lowercaseChar()) {
                    'm' -> {
                        // MoveTo
                        var first = true
                        // Only the first pair is a moveTo. Later pairs in the same command become
                        // lineTo, and firstPoint records where `z` returns to.
                        expectArgCount(2) {
                            val point = readPoint()
                            val tPoint = transform(point)
                            if (first) {
                                polygonBuilder.moveTo(tPoint)
                                snippet.append("    moveTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                                firstPoint = point
                            } else {
                                polygonBuilder.lineTo(tPoint)
                                snippet.append("    lineTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                            }
                            first = false
                            prevPoint = point
                        }
                    }

                    'l' -> {
                        // LineTo
                        expectArgCount(2) {
                            val point = readPoint()
                            val tPoint = transform(point)
                            snippet.append("    lineTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                            polygonBuilder.lineTo(tPoint)
                            prevPoint = point
                        }
                    }

                    'h' -> {
                        // LineTo, single axis
                        expectArgCount(1) {
                            val point =
                                Vector2(if (isRelative) prevPoint.x + readDouble() else readDouble(), prevPoint.y)
                            val tPoint = transform(point)
                            snippet.append("    lineTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                            polygonBuilder.lineTo(tPoint)
                            prevPoint = point
                        }
                    }

                    'v' -> {
                        // LineTo, single axis
                        expectArgCount(1) {
                            val point =
                                Vector2(prevPoint.x, if (isRelative) prevPoint.y + readDouble() else readDouble())
                            val tPoint = transform(point)
                            snippet.append("    lineTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                            polygonBuilder.lineTo(tPoint)
                            prevPoint = point
                        }
                    }

                    'z' -> {
                        // Close
                        polygonBuilder.close()
                        snippet.append("    close()\n")
                        // After a close, relative commands continue from the subpath's first
                        // point, not from the last drawn point.
                        prevPoint = firstPoint

                    }

                    'c' -> {
                        // Bezier
                        expectArgCount(6) {
                            // All three points are read relative to the same prevPoint, which is
                            // updated only after the segment ends. This matches the SVG rule for
                            // relative curves.
                            val point1 = readPoint()
                            val point2 = readPoint()
                            val point3 = readPoint()
                            val tPoint1 = transform(point1)
                            val tPoint2 = transform(point2)
                            val tPoint3 = transform(point3)

                            polygonBuilder.bezierTo(tPoint1, tPoint2, tPoint3)
                            snippet.append("    bezierTo( ${niceVector(tPoint1)}, ${niceVector(tPoint2)}," + "${niceVector(tPoint3)} )\n")
                            prevPoint = point3
                        }
                    }

                    's' -> {
                        // Cubic Bezier curves - single control point (smoothed with a reflection of the previous segment)
                        expectArgCount(4) {
                            val point2 = readPoint()
                            val point3 = readPoint()
                            val tPoint2 = transform(point2)
                            val tPoint3 = transform(point3)

                            // Only the second control point and the end point are passed. The
                            // first control point comes from the builder.
                            polygonBuilder.bezierTo(tPoint2, tPoint3)
                            snippet.append("    bezierTo( ${niceVector(tPoint2)}, ${niceVector(tPoint3)} )\n")
                            prevPoint = point3
                        }
                    }

                    'q' -> {
                        // Quadratic Bezier curves
                        expectArgCount(4) {
                            val point1 = readPoint()
                            val point2 = readPoint()
                            val tPoint1 = transform(point1)
                            val tPoint2 = transform(point2)

                            polygonBuilder.quadBezierTo(tPoint1, tPoint2)
                            snippet.append("    quadBezierTo( ${niceVector(tPoint1)}, ${niceVector(tPoint2)} )\n")
                            prevPoint = point2
                        }
                    }

                    't' -> {
                        // Quadratic Bezier curves (smoothed)
                        expectArgCount(2) {
                            val point2 = readPoint()
                            val tPoint2 = transform(point2)

                            // Only the end point is passed, so the control point comes from the
                            // builder.
                            polygonBuilder.quadBezierTo(tPoint2)
                            snippet.append("    quadBezierTo( ${niceVector(tPoint2)} )\n")
                            prevPoint = point2
                        }
                    }

                    'a' -> {
                        // Draw an Arc
                        expectArgCount(7) {
                            val rx = readDouble().absoluteValue
                            val ry = readDouble().absoluteValue
                            val theta = readDouble()
                            // Any non-zero flag counts as set.
                            val largeArc = readDouble() != 0.0
                            val positiveOrientation = readDouble() != 0.0
                            val point = readPoint()
                            val tPoint = transform(point)

                            // A zero radius makes the arc a straight line to the end point, as SVG
                            // specifies. Negative radii were already made positive above.
                            if (rx == 0.0 || ry == 0.0) {
                                // Don't draw anything, just a LineTo
                                polygonBuilder.lineTo(tPoint)
                                snippet.append("    lineTo( ${niceString(tPoint.x)}, ${niceString(tPoint.y)} )\n")
                            } else {
                                // The ellipse's own axes, rotated by theta, are transformed, so that
                                // a reflection also reverses the rotation.
                                val thetaRadians = Math.toRadians(theta)
                                val transformed = transformSize(rx * Math.cos(thetaRadians), rx * Math.sin(thetaRadians))
                                val transformedY = transformSize(-ry * Math.sin(thetaRadians), ry * Math.cos(thetaRadians))
                                val theta2 = Math.toDegrees(transformed.angle())
                                val elRadius = Vector2(transformed.length(), transformedY.length())
                                // The sweep flag is inverted under a reflection for the same
                                // reason as in parseRect.
                                val orientation = if (isReflection()) !positiveOrientation else positiveOrientation
                                polygonBuilder.arcTo(tPoint, elRadius, theta2, largeArc, orientation)
                                snippet.append("    arcTo( ${niceVector(tPoint)}, ${niceVector(elRadius)}, ${niceString(theta2)}, $largeArc, $orientation )\n")
                            }
                            prevPoint = point
                        }
                    }

                    else -> {
                        warn("Unsupported path command : $command")
                    }
                }
            }
            snippet.append("}.build()\n")

            // Paths are normalised for direction after all subpaths are built.
            val polygon = polygonBuilder.build().ensurePathDirections()

            return Pair(polygon, snippet.toString())
        }

        private fun niceVector(v: Vector2) = "Vector2( ${niceString(v.x)}, ${niceString(v.y)} )"

        /**
         * Parse path data into a simple list of (command, values).
         * In particular, this means that :
         *
         * * Arguments do not need to be separated by a comma or space,
         * * Spaces might be missing between number pairs.
         *
         * e.g. the following are all equivalent :
         *
         *  c0,1 2,3 4,5
         *  c 0 1 2 3 4 5
         *  c0 1 2 3 4 5
         *
         */
        private fun pathLexer(svgPath: String): List<Pair<Char, List<Double>>> {
            val result = mutableListOf<Pair<Char, List<Double>>>()
            var currentValues = mutableListOf<Double>()
            var numberBuffer: StringBuilder? = null

            fun finishNumber(): Boolean {
                val number = numberBuffer.toString().toDoubleOrNull()
                if (number == null) {
                    return false
                }
                currentValues.add(number)
                return true
            }

            var i = 0
            while (i < svgPath.length) {
                val c = svgPath[i]
                when {

                    c == '-' -> {
                        // Special case if you are typing negative exponents, then do NOT treat a hyphen as a number separator.
                        // e.g. 1e-6
                        if (numberBuffer == null || numberBuffer.last() == 'e') {
                            if (numberBuffer == null) {
                                numberBuffer = StringBuilder()
                            }
                            numberBuffer.append(c)
                        } else {
                            // A number that fails to parse, such as "1.2.3", stops lexing.
                            // Commands already collected are still returned.
                            if (!finishNumber()) {
                                break
                            }
                            numberBuffer = StringBuilder().apply {
                                append(c)
                            }
                        }
                    }

                    c.isDigit() || c == '.' || c == 'e' -> {
                        if (numberBuffer == null) {
                            numberBuffer = StringBuilder()
                        }
                        numberBuffer.append(c)
                    }

                    c.isWhitespace() || c == ',' -> {
                        if (numberBuffer != null) {
                            if (!finishNumber()) {
                                break
                            }
                            numberBuffer = null
                        }
                    }

                    // The digit branch above catches 'e' first, so it is never taken as a command
                    // here.
                    c.lowercaseChar() in "mlhvzcsqta" -> {
                        if (numberBuffer != null) {
                            if (!finishNumber()) {
                                break
                            }
                            numberBuffer = null
                        }
                        // Each command gets a new list, and the Pair keeps a reference to it, so
                        // numbers that follow are appended to this command. Numbers before the
                        // first command go to a list that is never returned.
                        currentValues = mutableListOf()
                        result.add(c to currentValues)
                    }

                    else -> {
                        // Any other character ends lexing, and everything after it is ignored.
                        warn("Unexpected character '$c' in path data : $svgPath")
                        break
                    }
                }
                // Every branch that keeps going advances exactly one character.
                i++
            }
            // Flushes a number that runs up to the end of the string. A parse failure here is
            // ignored.
            if (numberBuffer != null) {
                finishNumber()
            }
            return result
        }
    }

}
