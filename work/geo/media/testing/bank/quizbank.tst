// id=name;seconds;type;width;height (0 = the default applet size)
501=Igneous rocks: granite;60;1;0;0
502=Igneous rocks: basalt;60;1;0;0
503=Sedimentary rocks;60;1;0;0
504=Metamorphic rocks;60;1;0;0
