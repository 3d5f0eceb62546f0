// id=name;seconds;type;width;height (0 = the default applet size)
101=Cells: single choice;60;1;0;0
102=Cells: multiple choice;60;2;0;0
103=Membrane: drag and drop;90;21;0;0
104=Membrane: hot spot;60;31;0;0
105=Nucleus: hot text;60;32;0;0
106=Nucleus: text entry;90;11;0;0
107=Nucleus: text drop;90;25;0;0
201=Photosynthesis;5;1;0;0
202=Respiration;5;2;0;0
301=Genes: what a gene is;60;1;0;0
302=Genes: where genes are;60;1;0;0
303=Inheritance: dominant traits;60;1;0;0
304=Inheritance: crossing;60;1;0;0
