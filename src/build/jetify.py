#!/usr/bin/env python3
"""Part of the build (called by android.sh for each unpacked AAR): what Gradle's Jetifier does.
An AAR built against the old support library (material-dialogs 0.9.6.0) names android.support
classes; this points those names at their AndroidX classes, in classes.jar (the class files'
constant pools) and in the layouts of res/. Usage: jetify.py <unpacked AAR dir>"""
import io, os, struct, sys, zipfile

MAP = [
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/v4/content/res/ResourcesCompat', 'androidx/core/content/res/ResourcesCompat'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/graphics/drawable/DrawableCompat', 'androidx/core/graphics/drawable/DrawableCompat'),
    ('android/support/v4/util/SimpleArrayMap', 'androidx/collection/SimpleArrayMap'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v7/widget/LinearLayoutManager', 'androidx/recyclerview/widget/LinearLayoutManager'),
    ('android/support/v7/widget/GridLayoutManager', 'androidx/recyclerview/widget/GridLayoutManager'),
    ('android/support/v7/widget/AppCompat', 'androidx/appcompat/widget/AppCompat'),
]
PAIRS = [(a.encode(), b.encode()) for a, b in MAP] + \
        [(a.replace('/', '.').encode(), b.replace('/', '.').encode()) for a, b in MAP]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(data):
    for old, new in PAIRS:
        data = data.replace(old, new)
    return data


def jetify_class(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = rename(data[pos + 3:pos + 3 + length])
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)


def main(folder):
    jar = os.path.join(folder, 'classes.jar')
    if os.path.isfile(jar):
        with zipfile.ZipFile(jar) as z:
            entries = [(e, z.read(e)) for e in z.infolist()]
        if any(b'android/support/' in d for e, d in entries if e.filename.endswith('.class')):
            buf = io.BytesIO()
            with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
                for e, d in entries:
                    z.writestr(e.filename, jetify_class(d) if e.filename.endswith('.class') else d)
            with open(jar, 'wb') as f:
                f.write(buf.getvalue())
    for root, _, files in os.walk(os.path.join(folder, 'res')):
        for name in files:
            if name.endswith('.xml'):
                path = os.path.join(root, name)
                with open(path, 'rb') as f:
                    data = f.read()
                if b'android.support.' in data:
                    with open(path, 'wb') as f:
                        f.write(rename(data))


if __name__ == '__main__':
    main(sys.argv[1])
